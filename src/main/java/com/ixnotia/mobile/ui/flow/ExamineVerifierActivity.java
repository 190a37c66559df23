/*
 * Hosts the verifier review list and lets a drop-down in the title switch between four filtered
 * views. Each view is a VerifierUnExamineFragment told its filter through a "flag" argument.
 * initViews clears fragments restored into the content container, adds the "all" fragment and
 * turns the title into a tappable label, and initData3 fills tabTitles in drop-down order. onClick
 * toggles the TitleSwitchWindow built from that list, and onItemSelected maps the chosen title to
 * a fragment for switchFragment. currentFragment is the shared reference to what is on screen.
 */
package com.ixnotia.mobile.ui.flow;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.flow.fragment.VerifierUnExamineFragment;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.window.TitleSwitchWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:认证服务点审核
 */
public class ExamineVerifierActivity extends BaseActivity implements View.OnClickListener, TitleSwitchWindow.TitleSelectListener {

    private FragmentManager fragmentManager;
    /**
     * Tracks the fragment shown in ll_content, and switchFragment hides this one before showing
     * its target.
     */
    private Fragment currentFragment;
    private VerifierUnExamineFragment allFragment, unExamineFragment, paymentFragment, examinedFragment;
    private TitleSwitchWindow filterWindow;

    /**
     * Starts at 0 to match the "all" entry shown at launch, and lets onItemSelected ignore a
     * repeat pick of the current entry.
     */
    private int selectedIndex = 0;
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_examine_verifier, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // After recreation the manager may already hold a fragment in ll_content. Removing it in
        // the same transaction keeps the new "all" fragment from stacking over a stale one.
        List<Fragment> restoredFragments = fragmentManager.getFragments();
        if (restoredFragments != null) {
            for (Fragment restored : restoredFragments) {
                if (restored != null && restored.getId() == R.id.ll_content) {
                    transaction.remove(restored);
                }
            }
        }
        if (unExamineFragment == null) {
            allFragment = new VerifierUnExamineFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("flag", VerifierUnExamineFragment.FLAG_ALL);
            allFragment.setArguments(bundle);
        }
        //设置默认显示界面
        currentFragment = allFragment;
        transaction.add(R.id.ll_content, allFragment);
        transaction.commit();
        if (titleView != null) {
            setTitle("");
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size before the arrow goes to the right of the text.
            Drawable arrowDwon = getResources().getDrawable(R.drawable.ic_title_arrow_down);
            arrowDwon.setBounds(0, 0, arrowDwon.getMinimumWidth(), arrowDwon.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, arrowDwon, null);
            titleView.setText("认证服务点审核-全部");
            titleView.setTextColor(getResources().getColor(R.color.white));
            titleView.setTextSize(18);
            titleView.setOnClickListener(this);
        }
    }

    @Override
    protected void initData3() {
        super.initData3();
        // A position in this list is the position the drop-down reports, so 0 is all, 1
        // un-examined, 2 examined and 3 payment.
        tabTitles.add(getString(R.string.tab_all));
        tabTitles.add(getString(R.string.tab_un_examine));//待审核
        tabTitles.add(getString(R.string.tab_examined));//已审核
        tabTitles.add(getString(R.string.tab_payment));//待付款
    }

    @Override
    public void onClick(View view) {
        if (view == titleView) {
            if (filterWindow == null) {
                // The window is built on the first tap and reused, and a later tap dismisses it
                // while it shows. Its vertical offset is half the toolbar height minus 8 dip.
                filterWindow = new TitleSwitchWindow(this, tabTitles, 7, "");
                filterWindow.setItemSelectListener(this);
            }
            if (filterWindow.isShowing()) {
                filterWindow.dismiss();
            } else {
                filterWindow.showAsDropDown(titleView, 0, toolbar.getHeight() /2 - DensityUtils.dipToPixels(this, 8));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id, String tag) {
        if (selectedIndex != position){
            selectedIndex = position;
            titleView.setText("认证服务点审核-" + tabTitles.get(position));
            // The branch is chosen by title text rather than by position. For example, position 2
            // yields tab_examined, a title of "认证服务点审核-" plus that string, and a fragment built on
            // demand with FLAG_EXAMINED.
            if (tabTitles.get(position).equals(getString(R.string.tab_all))){
                if (allFragment == null) {
                    allFragment = new VerifierUnExamineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", VerifierUnExamineFragment.FLAG_ALL);
                    allFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, allFragment);
            } else if (tabTitles.get(position).equals(getString(R.string.tab_un_examine))) {
                if (unExamineFragment == null) {
                    unExamineFragment = new VerifierUnExamineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", VerifierUnExamineFragment.FLAG_UN_EXAMINE);
                    unExamineFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, unExamineFragment);
            } else if (tabTitles.get(position).equals(getString(R.string.tab_examined))) {
                if (examinedFragment == null) {
                    examinedFragment = new VerifierUnExamineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", VerifierUnExamineFragment.FLAG_EXAMINED);
                    examinedFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, examinedFragment);
            } else if (tabTitles.get(position).equals(getString(R.string.tab_payment))) {
                if (paymentFragment == null) {
                    paymentFragment = new VerifierUnExamineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", VerifierUnExamineFragment.FLAG_PAYMENT);
                    paymentFragment.setArguments(bundle);
                }
                switchFragment(currentFragment, paymentFragment);
            }
        }
    }

    /**
     * Hiding rather than removing keeps each fragment alive, so switching back reuses it. A target
     * is added to ll_content only on its first display and shown after that, and a target equal to
     * currentFragment changes nothing.
     */
    public void switchFragment(Fragment from, Fragment target) {
        if (currentFragment != target) {
            currentFragment = target;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!target.isAdded()) {
                transaction.hide(from).add(R.id.ll_content, target).commit();
            } else {
                transaction.hide(from).show(target).commit();
            }
        }
    }
}
