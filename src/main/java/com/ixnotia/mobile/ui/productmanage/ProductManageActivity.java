/*
 * Sets up the product management tabs. Each tab is a list fragment given a state argument: on sale
 * 1, off shelf 4, drafts 3, and pending review 6 for some users. The fragment class is chosen once
 * from the logged-in user's roles and used for every tab.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseTabActivity;
import com.ixnotia.mobile.model.LoginUser;

/**
 * 产品管理：按状态分页签列出我的产品（1 在售、4 下架、3 草稿箱，平台供应商与二级子账号另有 6 待审核）。
 * 城主、队长、品牌代理和代理品牌供应商用 ProductCastellanListFragment（带代理价），其他用户用
 * ProductManageListFragment。
 */
public class ProductManageActivity extends BaseTabActivity {
    private static final String TAB_ON_SALE = "on_sale";
    private static final String TAB_OFF_SHELF = "off_shelf";
    private static final String TAB_DRAFTS = "drafts";
    private static final String TAB_AUDIT = "audit";

    @Override
    protected void setupTabs() {
        setTitle("产品管理");
        LoginUser loginUser = AppContext.getInstance().getLoginUser();
        // With no logged-in user, the default list class is used and the review tab is left out.
        Class<? extends Fragment> listClass = ProductManageListFragment.class;
        if (loginUser != null && (loginUser.isAgentBrandSupplier() || loginUser.isCastellan()
                || loginUser.isCastellanCandidate() || loginUser.isCaptain() || loginUser.isBrandAgent())) {
            listClass = ProductCastellanListFragment.class;
        }
        addTab(TAB_ON_SALE, getString(R.string.onsales), listClass, stateArgs(1));
        addTab(TAB_OFF_SHELF, getString(R.string.shelves), listClass, stateArgs(4));
        addTab(TAB_DRAFTS, "草稿箱", listClass, stateArgs(3));
        // The review tab is added only for a child account of type 2 or a platform supplier.
        if (loginUser != null && (loginUser.isChildAccount(2) || loginUser.isPlatformSupplier())) {
            addTab(TAB_AUDIT, "待审核", listClass, stateArgs(6));
        }
    }

    /**
     * Each tab gets a new Bundle holding only the int under the key state.
     */
    private Bundle stateArgs(int state) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        return args;
    }
}
