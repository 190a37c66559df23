/*
 * Signs in, opens the recommended tags, unchecks the second of two, and confirms; the server's
 * attention_choices records must then hold one entry listing only the first tag's id. The test
 * also waits for the 关注成功 toast and expects the activity's result code to be RESULT_OK.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.AddActionIxnoTiaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Follow recommended tags (AddActionIxnoTiaActivity): only the tags left checked are followed. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/home/data.json");

    @Test
    public void checkedRecommendedTagsAreFollowed() throws Exception {
        HomeLogin.login("13800000001", "123456");
        AddActionIxnoTiaActivity activity = Robolectric.buildActivity(AddActionIxnoTiaActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.fl_recommend_layout);
        // Tags load from the server, so the test waits for both check boxes.
        ShopServer.waitFor(() -> tags.getChildCount() == 2);
        assertEquals("服装", ((CheckBox) tags.getChildAt(0)).getText().toString());
        // every tag comes checked; the user unchecks the second
        ((CheckBox) tags.getChildAt(1)).setChecked(false);
        activity.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(() -> shop.server.records("attention_choices").size() == 1);
        // tagid is the array text of the checked ids; one checked tag with id 1 gives "[1]".
        assertEquals("[1]", shop.server.records("attention_choices").getJSONObject(0).getString("tagid"));
        ShopServer.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
