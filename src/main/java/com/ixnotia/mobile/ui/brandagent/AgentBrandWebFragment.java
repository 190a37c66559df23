/*
 * A web-page fragment that adds a QR-code scan item to the options menu and, after a page finishes
 * loading, can rewrite the page's links with injected JavaScript. The scan item starts an activity
 * by intent action, and any other menu item is passed to the parent class.
 */
package com.ixnotia.mobile.ui.brandagent;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixnotia.mobile.ExternalWebFragment;
import com.ixnotia.mobile.R;

public class AgentBrandWebFragment extends ExternalWebFragment {
    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shopping_page, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_scan_qrcode:
                startActivity(new Intent("com.ixnotia.mobile.action.SCAN_QRCODE"));
                handled = true;
                break;
        }
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        // 将页面中的外部链接改为由应用内解析打开
        if (getArguments() != null && getArguments().containsKey("change_href") && getArguments().getBoolean("change_href")) {
            loadUrl("javascript:var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var href = link.getAttribute('href');var target = link.getAttribute('target'); if (href && href.toLowerCase().indexOf('okwp://') != 0 && href.toLowerCase().indexOf('javascript:') != 0 && target != '_self') {link.setAttribute('target','_self');link.setAttribute('href','okwp://com.ixnotia.mobile/parseurl?url='+encodeURIComponent(link.href));}}}");
        }
    }
}
