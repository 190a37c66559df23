/*
 * Opens WebExActivity with a url extra and inspects its WebView through Robolectric's shadow: the
 * last loaded URL, and the JavaScript interfaces registered under js_obj and external. The menu
 * test calls js_obj's getSource by reflection with one menu meta tag. It lets the main looper run,
 * then expects one item in ll_menu whose click loads the tag's value as a javascript: URL. The
 * guest test expects an empty token and a LoginActivity start from goLogin.
 */
package com.ixnotia.mobile.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** WebExActivity loads its URL, the page's menu meta tags become menu items, and the JS bridge acts. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Depth-first search for the first WebView under root, taking children in index order. It
     * returns null when there is none, so a caller on a screen without one gets null back.
     */
    static WebView webView(View root) {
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

    private static WebExActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebExActivity.class);
        intent.putExtra("url", url);
        // setup runs the activity to resumed, by which point the WebView is expected to have
        // loaded the url extra.
        return Robolectric.buildActivity(WebExActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsAndMetaMenuBecomesAMenuItem() throws Exception {
        WebExActivity activity = open("http://wap.example.com/promo/page");
        // The WebView is found by walking the decor view rather than by id, so the test does not
        // depend on its resource id.
        WebView web = webView(activity.getWindow().getDecorView());
        assertEquals("http://wap.example.com/promo/page", shadowOf(web).getLastLoadedUrl());

        // what the page's script hands the bridge after load: its head's menu meta tags
        Object jsObj = shadowOf(web).getJavascriptInterface("js_obj");
        // The interface object is reached only as an Object through the shadow, so reflection
        // finds getSource by name, taking a single String.
        Method getSource = jsObj.getClass().getMethod("getSource", String.class);
        getSource.invoke(jsObj, "<meta name=\"ixnotia:app:menu\" title=\"分享\" value=\"doShare()\">");
        // Idling the main looper runs whatever the bridge call posted before ll_menu is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.ll_menu);
        assertEquals(1, menu.getChildCount());
        TextView item = (TextView) menu.getChildAt(0);
        assertEquals("分享", item.getText().toString());
        item.performClick();
        // The meta tag's value doShare() is loaded with a javascript: prefix, so a click runs the
        // page's function instead of navigating away.
        assertEquals("javascript:doShare()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeGivesGuestsNoTokenAndSendsThemToLogin() {
        WebExActivity activity = open("http://wap.example.com/promo/page");
        WebView web = webView(activity.getWindow().getDecorView());
        MyWebAppInterface external = (MyWebAppInterface) shadowOf(web).getJavascriptInterface("external");
        // No login happens in this test, so the token the bridge hands a guest reads as an empty
        // string.
        assertEquals("", external.userToken());
        external.goLogin();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
