/*
 * Shows one of two fragments for the 申请代批 screen and lets the user cancel the authorization from
 * the toolbar overflow. initData reads FLAG and EXTRA_VERIFIER from the launching intent. It picks
 * AuthorizeSuccessFragment when FLAG is 0, which is also the default when the extra is absent, and
 * SubstituteApplyFragment otherwise, passing the verifier string on under the same key. The
 * overflow action opens a TitleSwitchWindow whose only entry is "取消代申请". Choosing it posts
 * CANCEL_AUTHORIZATION with the session ticket through the base request(...); on success it
 * broadcasts ACTION_REFRESH_USER_STATU and finishes.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.flow.fragment.AuthorizeSuccessFragment;
import com.ixnotia.mobile.ui.flow.fragment.SubstituteApplyFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.TitleSwitchWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 申请代批
 */
public class ApplySubstituteWholesalerActivity extends BaseAQActivity implements TitleSwitchWindow.TitleSelectListener {
    public static final String FLAG = "flag";
    /**
     * Broadcast action sent after a successful cancel; ApplyWholesalerActivity sends the same text
     * as a literal, so the two must change together.
     */
    public static final String ACTION_REFRESH_USER_STATU = "action_refresh_user_statu";
    public static final String EXTRA_VERIFIER = "extra_verifier";
    private int flagType = 0;
    /**
     * Entries of the overflow popup; onItemSelected matches on the entry text, so the string added
     * in initData and the one compared there must stay identical.
     */
    private List<String> menuItems = new ArrayList<String>();
    private TitleSwitchWindow overflowMenu;
    private AuthorizeSuccessFragment insteadFragment;
    private SubstituteApplyFragment selfFragment;
    private LoadingDialog loadingDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_apply_substitute_wholesaler);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Returns the dialog made in initData, so it is null if asked for before initData has run.
        return loadingDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        menuItems.add("取消代申请");
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        // verifier stays "" only when there is no intent; getStringExtra yields null when the
        // extra is absent, so the fragments can receive either value.
        String verifier = "";
        if (intent != null) {
            flagType = intent.getIntExtra(FLAG, 0);
            verifier = intent.getStringExtra(EXTRA_VERIFIER);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (flagType == 0) {
            if (insteadFragment == null) {
                insteadFragment = new AuthorizeSuccessFragment();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_VERIFIER, verifier);
                insteadFragment.setArguments(bundle);
            }
            // Adds only when the container is empty, so a fragment the FragmentManager already
            // restored into fl_content is kept instead of a second one being stacked on it.
            if (fragmentManager.findFragmentById(R.id.fl_content) == null) {
                transaction.add(R.id.fl_content, insteadFragment);
            }
            transaction.commit();
        } else {
            if (selfFragment == null) {
                selfFragment = new SubstituteApplyFragment();
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_VERIFIER, verifier);
                selfFragment.setArguments(bundle);
            }
            if (fragmentManager.findFragmentById(R.id.fl_content) == null) {
                transaction.add(R.id.fl_content, selfFragment);
            }
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apply_substitute_wholesaler, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==R.id.action_apply_substitute_overflow){
            if (overflowMenu == null) {
                // Built on the first tap and reused, so later taps only toggle its visibility.
                overflowMenu = new TitleSwitchWindow(this, menuItems, 5, null);
                overflowMenu.setItemSelectListener(this);
            }
            // A second tap on the same action closes the popup instead of reopening it.
            if (overflowMenu.isShowing()) {
                overflowMenu.dismiss();
            } else {
                // The x offset right-aligns the popup with an 8 dp margin: on a 1080 px wide
                // screen with a 300 px popup and 8 dp worth 24 px, x = 1080 - 300 - 24 = 756.
                overflowMenu.showAsDropDown(toolbar, getResources().getDisplayMetrics().widthPixels - overflowMenu.getWidth() - DensityUtils.dpToPx(this, 8.0F), 0);
            }
        }
        // Returns true for every item id, so all option selections are treated as consumed here.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id, String category) {
        // Looks the chosen entry up by position in menuItems and compares its text, so position
        // must index that same list.
        if(menuItems.get(position).equals("取消代申请")){
            HashMap<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            // Set before request(...) because getProgressView hands this same dialog to the base
            // class.
            loadingDialog.setMessage("正在取消授权...请稍候...");
            request(new AQUtil.RequestInfo(ApiUrls.CANCEL_AUTHORIZATION,params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    Toast.makeText(ApplySubstituteWholesalerActivity.this,"取消授权成功！",Toast.LENGTH_SHORT).show();
                    // Listeners registered for ACTION_REFRESH_USER_STATU hear of the cancel before
                    // this screen finishes.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_REFRESH_USER_STATU);
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onError(int statusCode, String errorMsg) {

                }
            });
        }
    }
}
