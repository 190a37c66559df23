package com.ixnotia.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixnotia.mobile.oauth.OAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saved sign-in data (LoginManager, the OAuth providers) lives in JsonPreferences. */
@RunWith(RobolectricTestRunner.class)
public class JsonPreferencesTest {

    @Test
    public void savedObjectComesBackUntilRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        OAuthInfo info = new OAuthInfo();
        info.setOpenId("open-1");
        info.setAccessToken("token-1");
        JsonPreferences.putObject(context, "oauth", info);

        OAuthInfo read = JsonPreferences.getObject(context, "oauth", OAuthInfo.class);
        assertEquals("open-1", read.getOpenId());
        assertEquals("token-1", read.getAccessToken());

        JsonPreferences.remove2(context, "oauth");
        assertFalse(JsonPreferences.contains2(context, "oauth"));
        assertNull(JsonPreferences.getObject(context, "oauth", OAuthInfo.class));
    }
}
