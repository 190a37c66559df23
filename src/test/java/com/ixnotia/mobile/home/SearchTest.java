package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.ui.NewSearchMarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the search box (NewSearchActivity) sends the keyword to the result screen its caller asked for. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static NewSearchActivity start(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSearchActivity.class);
        if (from != null) {
            intent.putExtra("extra_from", from);
        }
        return Robolectric.buildActivity(NewSearchActivity.class, intent).setup().get();
    }

    @Test
    public void keywordFromMarketLinkOpensMarketSearch() {
        NewSearchActivity activity = start("market");
        ((EditText) activity.findViewById(R.id.et_search)).setText("服装城");
        activity.findViewById(R.id.tv_search).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSearchMarketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("服装城", next.getStringExtra("data"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        NewSearchActivity activity = start("shopping");
        activity.findViewById(R.id.tv_search).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
    }
}
