/*
 * Extends the web screen with a toolbar whose title, close button and menu are driven by the
 * loaded page. When a page finishes loading, the fragment calls injectScripts, which runs page
 * scripts that read marked meta tags from the document head and pass them to InJavaScriptObj.
 * Those callbacks parse the tags into menu and title items and post them through the handler,
 * which swaps the item lists and redraws the views. Intents whose data uses SCHEME with
 * PATH_OPEN_URL carry a url query parameter that is shown in place at creation or in a new
 * activity when a new intent arrives. Back navigation walks the WebView history before finishing.
 */
package com.ixnotia.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.MetaTagUtils;
import com.ixnotia.mobile.utils.SoftKeyboardResizer;
import com.ixnotia.mobile.web.interfaces.MyWebAppInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * extended webactivity with navigation bar menu
 */
public class WebExActivity extends WebActivity {

    /**
     * Message codes that let the handler tell title updates from menu updates.
     */
    private static final int MSG_UPDATE_TITLE = 0x0101;
    private static final int MSG_UPDATE_MENU = 0x0100;

    public final static String SCHEME = "okwp";
    public final static String HOST = "com.ixnotia.mobile";
    public final static String PATH_OPEN_URL = "/openurl"; //used to open another window
    public final static String EXTRA_CHANGE_HREF = "change_href";

    /**
     * menu container
     */
    private ViewGroup menuContainer;
    private View closeButton; //shown when there are more pages to go back
    private TextView titleView2;

    private List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private List<TitleItem> titleItems = new ArrayList<TitleItem>();
    /**
     * Overwritten in initViews by the intent extra, which defaults to false there.
     */
    private boolean changeHref = true;

    /**
     * Methods annotated with JavascriptInterface run off the main thread, so parsed lists are
     * posted here and applied on the thread that created the handler.
     */
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_UPDATE_TITLE) {
                titleItems = (List<TitleItem>) msg.obj;
                updateTitleBar();
            } else if(msg.what == MSG_UPDATE_MENU) {
                menuItems = (List<MenuItem>) msg.obj;
                renderMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At creation the address replaces the current fragment instead of opening another window.
        handleIntent(getIntent(),false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent arriving at a running activity opens its address in a new activity.
        handleIntent(intent,true);
    }

    @Override
    protected View createHeaderView(LayoutInflater inflater, ViewGroup main) {
        return inflater.inflate(R.layout.widget_toolbar_webex,main,false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        SoftKeyboardResizer.attach(this);
        // Links are rewritten only when the caller opts in with this extra.
        changeHref = getIntent().getBooleanExtra(EXTRA_CHANGE_HREF,false);

        // The toolbar views are looked up only when a toolbar exists.
        if(toolbar!=null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation icon behaves like the back key.
                    handleBack();
                }
            });
            menuContainer = (ViewGroup) toolbar.findViewById(R.id.ll_menu);
            titleView2 = (TextView) toolbar.findViewById(R.id.title);
            closeButton = toolbar.findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close leaves the activity even when the WebView still has history.
                    finish();
                }
            });
        }
    }

    /**
     * Each meta tag string becomes a name/value pair; the list is posted rather than applied,
     * since this runs on the script thread.
     */
    private void parseTitleProperties(List<String> list) {
        List<TitleItem> items = new ArrayList<TitleItem>();
        for(String item : list) {
            TitleItem titleItem = new TitleItem();
            titleItem.name = MetaTagUtils.getName(item);
            titleItem.value = MetaTagUtils.getValue(item);
            items.add(titleItem);
        }

        //to update title bar on main thread
        Message msg = new Message();
        msg.what = MSG_UPDATE_TITLE;
        msg.obj = items;
        handler.sendMessage(msg);
    }

    @Override
    protected void configureWebView(WebView webView) {
        // The injected scripts call window.js_obj, so that name must match InJavaScriptObj's
        // registration.
        webView.addJavascriptInterface(new MyWebAppInterface(this,webView), "external");
        webView.addJavascriptInterface(new InJavaScriptObj(), "js_obj");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Unlike the parent, every page title replaces the current title, including one given in
        // the intent.
        setTitle(title);
    }

    @Override
    protected Class<? extends WebFragment> getFragmentClass() {
        return WebExFragment.class;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(titleView2!=null) {
            titleView2.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if(titleView2!=null) {
            titleView2.setText(titleId);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * to handle intent with app url scheme
     * @param intent
     * @param openNewWindow
     */
    private void handleIntent(Intent intent,boolean openNewWindow) {
        Uri uri =  intent.getData();
        // Intents with any other scheme or path are ignored.
        if(uri!=null && uri.getScheme().equalsIgnoreCase(SCHEME)) {
            if(uri!=null && uri.getPath().equalsIgnoreCase(PATH_OPEN_URL)) {
                //currently use query string
                openUrl(uri,openNewWindow);
            }
        }
    }

    /**
     * Uses the first url= parameter of the encoded query, decoded as UTF-8; for example
     * "a=1&url=%2Fpage%3Fid%3D2" yields "/page?id=2". Later url= parameters are ignored.
     */
    private void openUrl(Uri uri,boolean openNewWindow) {
        try {
            String url = null;
            String query = uri.getEncodedQuery();
            if (query != null) {
                for (String param : query.split("&")) {
                    if (param.startsWith("url=")) {
                        url = URLDecoder.decode(param.substring(4), "UTF-8");
                        break;
                    }
                }
            }
            if(!TextUtils.isEmpty(url)) {
                if(openNewWindow){
                    // The new activity gets only the address, so its changeHref reads as false.
                    Intent intent = new Intent(this,WebExActivity.class);
                    intent.putExtra(URL_KEY,url);
                    startActivity(intent);
                } else {
                    if(webFragment!=null) {
                        Bundle bundle = new Bundle();
                        if (url != null){
                            bundle.putString(URL_KEY, url);
                        }
                        // Replaces the fragment under the same tag; the listener is set again
                        // because a new fragment instance is created.
                        webFragment = (WebFragment) FragmentUtil.showFragmentByClass(this,getSupportFragmentManager(),R.id.web_container,
                                getFragmentClass(),bundle,"web_fragment");
                        webFragment.setOnWebViewListener(this);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void injectScripts() {
        if(webFragment!=null){
            // When the head has no matching tag, match returns null, toString throws in the page
            // and getSource is not reached, so the menu stays as cleared at load start.
            webFragment.loadUrl("javascript:window.js_obj.getSource(document.head.innerHTML.match(/<meta.*name=\"ixnotia:app:menu\".*?>/g).toString());");
            webFragment.loadUrl("javascript:window.js_obj.getTitlePropertySource(document.head.innerHTML.match(/<meta.*name=\"ixnotia:app:titlebar\".*?>/g).toString());");
            if(changeHref) {
                // Links opening a new window are switched to the same window, and their href is
                // wrapped in an openurl URI of this app's scheme with the original address encoded
                // as the url parameter.
                webFragment.loadUrl("javascript:var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'okwp://com.ixnotia.mobile/openurl?url='+encodeURIComponent(link.href);}}}");
            }

            //check if we have more pages to go back
            if(((WebExFragment)webFragment).canGoBack()) {
                // Close is shown only while there is history to go back through.
                setCloseVisible(true);
            } else {
                setCloseVisible(false);
            }
        }
    }

    /**
     * Called when a load starts, so the previous page's menu does not linger.
     */
    private void clearMenu() {
        menuContainer.removeAllViews();
        menuItems.clear();
    }

    private void setCloseVisible(boolean visible) {
        if(visible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * to parse the properties from html page
     * @param list
     */
    private void parseMenuProperties(List<String> list) {
        // Runs on the script thread, so the list is handed to the handler instead of touching
        // views.
        List<MenuItem> items = new ArrayList<MenuItem>();
        for(String item : list) {
            MenuItem menuItem = new MenuItem();
            menuItem.title = MetaTagUtils.getTitle(item);
            menuItem.icon = MetaTagUtils.getIcon(item);
            menuItem.script = MetaTagUtils.getValue(item);
            menuItem.visible = MetaTagUtils.getVisible(item);
            items.add(menuItem);
        }

        //to render menu items on main thread
        Message msg = new Message();
        msg.what = MSG_UPDATE_MENU;
        msg.obj = items;
        handler.sendMessage(msg);
    }

    private void renderMenu() {
        menuContainer.removeAllViews();
        for(MenuItem item : menuItems) {
            // Items with neither a title nor an icon are skipped.
            if(item!=null && (item.title!=null || item.icon!=null)) {
                addMenuItem(item);
            }
        }
    }

    /**
     * to hide the title bar
     */
    private void updateTitleBar() {
        // Reset to visible on each update; it is hidden only by an item named "visibility" with
        // value "hidden".
        toolbar.setVisibility(View.VISIBLE);
        for(TitleItem item : titleItems) {
            if(item!=null && item.name!=null && item.name.equals("visibility")) {
                if(item.value != null && item.value.equals("hidden")) {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void addMenuItem(final MenuItem item){
        TextView tv = new TextView(this);
        // The text is set only when visible equals "1"; otherwise the item shows just its icon.
        if(item.title!=null && item.visible.equals("1")) {
            tv.setText(item.title);
        }
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding(10, 10, 10, 10);
        tv.setTextSize(16);

        //add icon
        tv.setGravity(Gravity.CENTER);
        if(item.icon!=null) {
            // The icon name is resolved to a drawable resource of this package.
            Drawable icon = getResources().getDrawable(getIconResId(item.icon));
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            tv.setCompoundDrawables(icon, null, null, null);
        }

        menuContainer.addView(tv);

        //set an onclicklistener
        tv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(webFragment!=null) {
                    // Tapping runs the item's script in the page as a javascript: URL.
                    webFragment.loadUrl("javascript:"+item.script);
                }
            }
        });
    }

    private int getIconResId(String iconName) {
        Context ctx = getBaseContext();
        String stripped=stripExtension(iconName);
        // getIdentifier returns 0 when no drawable has that name.
        return getResources().getIdentifier(stripped, "drawable", ctx.getPackageName());
    }

    /**
     * Cuts at the last dot: "menu_share.png" becomes "menu_share" and "a.b.png" becomes "a.b";
     * names without a dot, empty strings and null come back unchanged.
     */
    private String stripExtension(String file) {
        if (file != null && file.length() > 0) {
            int i = file.lastIndexOf('.');
            if (i > -1 && i < file.length()) {
                file = file.substring(0, i);
            }
        }
        return file;
    }

    private void handleBack() {
        // Back steps through WebView history first and finishes only when none is left.
        if(webFragment!=null && ((WebExFragment)webFragment).canGoBack()) {
            ((WebExFragment)webFragment).goBack();
        } else {
            finish();
        }
    }

    /**
     * One name/value pair read from a title bar meta tag.
     */
    class TitleItem{
        private String name; //property name
        private String value; //property value
    }

    /**
     * One toolbar menu entry read from a menu meta tag.
     */
    class MenuItem{
        private String title; //title
        private String icon; //icon: drawable name, the file extension is stripped
        private String script; //to execute
        private String visible; //whether to show title or not
    }

    /**
     * webview fragment or support navigation by clicking on close
     */
    public static class WebExFragment extends WebWithJsFragment {

        /**
         * Held between onAttach and onDetach; load callbacks skip the activity while it is null.
         */
        private WebExActivity activity;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = (WebExActivity) activity;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            activity = null;
        }

        public boolean canGoBack() {
            return mWebView.canGoBack();
        }

        public void goBack() {
            mWebView.goBack();
        }

        @Override
        protected void onLoadFinished() {
            super.onLoadFinished();
            if(activity!=null) {
                activity.injectScripts();
            }
        }

        @Override
        protected void onLoadStarted() {
            super.onLoadStarted();
            if(activity!=null) {
                activity.clearMenu();
            }
        }

        @Override
        public void onRefresh() {
            // With history, only the current page is reloaded; otherwise the parent's refresh
            // runs.
            if(canGoBack()){
                mWebView.reload();
            } else {
                super.onRefresh();
            }
        }
    }

    /**
     * Receives the meta tag source collected by the injected scripts; MetaTagUtils picks out the
     * relevant tags before parsing.
     */
    public final class InJavaScriptObj {

        @JavascriptInterface
        public void getSource(String html) {
            List<String> result = MetaTagUtils.findMenuTags(html);
            parseMenuProperties(result);
        }

        @JavascriptInterface
        public void getTitlePropertySource(String html) {
            List<String> result = MetaTagUtils.findTitleBarTags(html);
            parseTitleProperties(result);
        }
    }
}
