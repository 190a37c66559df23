/*
 * Replaces the tab strip with a single ChildHomeFragment for child accounts. It also picks the
 * toolbar navigation icon by account kind and keeps the navigation view hidden.
 */
package com.ixnotia.mobile.ui.mainpage;

import android.view.View;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.mainpage.fragment.ChildHomeFragment;

public class PlatformChildActivity extends MainActivity {
    @Override
    protected void initTabs() {
        findViewById(android.R.id.tabs).setVisibility(View.GONE);
        setTitle(weiShop.getShopName());
        getSupportFragmentManager().beginTransaction().add(android.R.id.tabcontent, new ChildHomeFragment()).commit();
        // This runs after the shop-name title and replaces it, so the title the user sees is the
        // child account name of the logged-in user.
        setTitle(AppContext.getInstance().getLoginUser().childAccount.accountName);
    }

    @Override
    protected void refreshMessageBadge() {
        // The icon is shown for platform suppliers that are not child accounts, kind 1 child
        // accounts, brand suppliers, grand and agent shops. Kind 2 child accounts lose it, and any
        // other shop keeps whatever icon it already had.
        if ((weiShop.isPlatformSupplier() && !weiShop.isChildAccount) || weiShop.isChildAccount(1) || weiShop.isBrandSupplier() || weiShop.isGrand() || weiShop.isAgent()) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_toolbar_icon));
        } else if (weiShop.isChildAccount(2)) {
            toolbar.setNavigationIcon(null);
        }
        navigationView.setVisibility(View.GONE);
    }

    /**
     * Empty: child accounts have no post-init step (MainActivity has no such hook to skip).
     */
    protected void onPostInit() {
    }
}
