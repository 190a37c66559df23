/*
 * Drives WebExActivity's JavaScript bridge directly. Each test opens the activity on a page URL,
 * finds its WebView by walking the view tree, takes the object registered as "js_obj", and calls
 * its getSource and getTitlePropertySource methods by reflection with the head text a page script
 * would pass. After each call the main looper is idled so queued UI work runs before the menu row
 * ll_menu and its enclosing Toolbar are checked. A menu click is checked through the last URL the
 * WebView loaded.
 */
package com.ixnotia.mobile.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** MetaTagUtils under WebExActivity: what the page's head hands the bridge becomes the menu and the title bar. */
@RunWith(RobolectricTestRunner.class)
public class MetaTagTest {

    /**
     * Depth-first from the given view: returns the view itself if it is a WebView, else the first
     * WebView found in child order, or null when the subtree holds none.
     */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page script's greedy match hands over one comma-joined text that may hold other meta tags: only the menu
     * tags count, in page order, with either quote style and HTML entities undone; visible="0" shows the icon alone;
     * the title-bar tag "visibility=hidden" hides the bar.
     */
    @Test
    public void menuAndTitleBarTagsOfThePageHead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExActivity.class);
        intent.putExtra("url", "http://wap.example.com/promo/page");
        WebExActivity activity = Robolectric.buildActivity(WebExActivity.class, intent).setup().get();
        WebView web = webView(activity.getWindow().getDecorView());
        // The bridge is reached only by reflection: getMethod needs a public method of that exact
        // name taking one String, so renaming it or changing its parameter makes the test fail
        // with NoSuchMethodException.
        Object bridge = shadowOf(web).getJavascriptInterface("js_obj");
        Method menus = bridge.getClass().getMethod("getSource", String.class);
        Method titleBar = bridge.getClass().getMethod("getTitlePropertySource", String.class);

        // Two menu tags joined by a comma, with a viewport tag in between. The first uses double
        // quotes and &quot; entities in its value. The second uses single quotes, an icon and
        // visible='0'. Only the two menu tags may become children of ll_menu, in this order.
        menus.invoke(bridge, "<meta name=\"ixnotia:app:menu\" title=\"收藏\" value=\"fav(&quot;p1&quot;)\">"
                + "<meta name=\"viewport\" content=\"width=device-width\">,"
                + "<meta name='ixnotia:app:menu' title='分享' icon='ic_collect.png' visible='0' value='doShare()'>");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.ll_menu);
        assertEquals(2, menu.getChildCount());
        TextView first = (TextView) menu.getChildAt(0);
        TextView second = (TextView) menu.getChildAt(1);
        assertEquals("收藏", first.getText().toString());
        // With visible='0' the second item has empty text, while compound drawable 0 (the left
        // one) holds its icon.
        assertEquals("", second.getText().toString());
        assertNotNull(second.getCompoundDrawables()[0]);
        first.performClick();
        // The &quot; entities are undone, so the value fav(&quot;p1&quot;) is loaded as the URL
        // javascript:fav("p1").
        assertEquals("javascript:fav(\"p1\")", shadowOf(web).getLastLoadedUrl());
        second.performClick();
        assertEquals("javascript:doShare()", shadowOf(web).getLastLoadedUrl());

        // The bar is found as the nearest Toolbar above the menu row, so the assertions follow
        // whichever toolbar actually contains ll_menu.
        View bar = toolbarOf(menu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        titleBar.invoke(bridge, "<meta name=\"ixnotia:app:titlebar\" content=\"visibility=hidden\">");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** A later page whose title-bar tag does not hide the bar shows it again. */
    @Test
    public void laterPageShowsTheTitleBarAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExActivity.class);
        intent.putExtra("url", "http://wap.example.com/promo/page");
        WebExActivity activity = Robolectric.buildActivity(WebExActivity.class, intent).setup().get();
        Object bridge = shadowOf(webView(activity.getWindow().getDecorView())).getJavascriptInterface("js_obj");
        Method titleBar = bridge.getClass().getMethod("getTitlePropertySource", String.class);
        View bar = toolbarOf(activity.findViewById(R.id.ll_menu));
        titleBar.invoke(bridge, "<meta name=\"ixnotia:app:titlebar\" content=\"visibility=hidden\">");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        // Hiding is not permanent: a later tag with visibility=visible must set the same bar back
        // to VISIBLE.
        titleBar.invoke(bridge, "<meta name=\"ixnotia:app:titlebar\" content=\"visibility=visible\">");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    /**
     * Walks from the view up through its parents and returns the first one that is a support
     * Toolbar, which may be the view itself, or null once the parents run out.
     */
    private static View toolbarOf(View view) {
        View v = view;
        while (v != null && !(v instanceof android.support.v7.widget.Toolbar)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
