/*
 * Lets the user pick share pages and send them to the viewer groups chosen on the previous screen.
 * A ViewPager with two fragments is kept in step with a two-button RadioGroup. selectedPages is
 * changed only through the public addPage and removePage. The send action refuses an empty
 * selection. Otherwise it posts the scope and page ids, opens SendSuccessActivity with the server
 * result and finishes with RESULT_OK. A -2 status shows a daily-limit dialog.
 */
package com.ixnotia.mobile.ui.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.circle.contacts.SharePageListFragment;
import com.ixnotia.mobile.ui.circle.contacts.SharePageSelectFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSharePageActivity extends BaseAQActivity {

    /**
     * Intent key for the scope total, read here and passed on to SendSuccessActivity;
     * AddWeiCircleActivity puts the same literal.
     */
    public static final String EXTRA_SCOPE = "scope";

    private RadioGroup radioGroup;

    private ViewPager viewPager;

    private SharePageListFragment mineFragment;
    private SharePageSelectFragment hotFragment;

    private FragmentListPagerAdapter pagerAdapter;

    private LoadingDialog loadingDialog;

    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Weighted total of viewer groups taken from the launching intent; 0 when the extra is absent.
     */
    private int scope = 0;

    /**
     * Page ids in the order they were added; duplicates are kept, since addPage does not check for
     * them.
     */
    private List<String> selectedPages = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        loadingDialog = new LoadingDialog(this);
        return inflater.inflate(R.layout.activity_shareprefecture, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        scope = getIntent().getIntExtra(EXTRA_SCOPE, 0);

        toolbar.addView(getLayoutInflater().inflate(R.layout.toolbar_share_prefecture, toolbar, false));

        radioGroup = (RadioGroup) findViewById(R.id.rg_group);
        // The listener uses viewPager, which is assigned below. It runs only on a later check
        // change, by which time the field is set.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Button ids map to pager positions 0 and 1, mirroring the page listener below, so
                // tabs and pages stay in step.
                switch (checkedId) {
                    case R.id.rb_mine:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_hot:
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mineFragment = new SharePageListFragment();
        // An empty Bundle is attached as arguments, so getArguments in the fragment does not
        // return null.
        Bundle bundle = new Bundle();
        mineFragment.setArguments(bundle);

        hotFragment = new SharePageSelectFragment();

        fragments.add(mineFragment);
        fragments.add(hotFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Runs before the page listener is added, so this initial selection does not feed back
        // into the radio group.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Checking a button fires the radio listener, which calls setCurrentItem
                        // with the page already shown, so the back-and-forth stops there.
                        radioGroup.check(R.id.rb_mine);
                        break;
                    case 1:
                        radioGroup.check(R.id.rb_hot);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_share_page, menu);

        // The save item uses a custom action view, so taps reach the TextView's listener rather
        // than onOptionsItemSelected.
        View actionMenu = MenuItemCompat.getActionView(menu.findItem(R.id.action_save_share_page));
        TextView saveText = (TextView) actionMenu.findViewById(R.id.tv_save);
        saveText.setText("发送");
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection only shows a hint dialog; no request is made.
                if (selectedPages == null || selectedPages.size() == 0) {
                    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(SelectSharePageActivity.this);
                    builder.setMessage("请选择您要发送的分享页！");
                    builder.setTitle("提示");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    sendShare(view);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Public so other components can add or drop a picked page id. removePage drops only the first
     * match when an id was added twice.
     */
    public void addPage(String prefectureId) {
        selectedPages.add(prefectureId);
    }

    public void removePage(String prefectureId) {
        selectedPages.remove(prefectureId);
    }

    public int getSelectedCount() {
        return selectedPages.size();
    }

    /**
     * Disables the tapped view and shows the loading dialog before the request, so a second tap
     * cannot start another send while one is pending. Both are undone in each callback.
     */
    private void sendShare(final View view) {
        view.setClickable(false);
        loadingDialog.setMessage("正在发送...");
        loadingDialog.show();
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Intent intent = new Intent(SelectSharePageActivity.this, SendSuccessActivity.class);
                // The result extra is read back by SendSuccessActivity as a String and parsed with
                // JSON.parseObject.
                intent.putExtra("result", response.getResult());
                intent.putExtra(EXTRA_SCOPE, scope);
                startActivity(intent);
                view.setClickable(true);
                loadingDialog.dismiss();
                setResult(Activity.RESULT_OK);
                SelectSharePageActivity.this.finish();
            }

            @Override
            public void onError(int responseStatus, String message) {
                view.setClickable(true);
                loadingDialog.dismiss();
                // Only status -2 gets a dialog. It shows the server message, or a default
                // daily-limit text when the message is empty. Other errors just restore the view
                // and close the loading dialog.
                if (responseStatus == -2) {
                    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(SelectSharePageActivity.this);
                    builder.setMessage(TextUtils.isEmpty(message) ? "每天只能发送三次微店圈！" : message);
                    builder.setTitle("温馨提示");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }

            }
        });
    }

    /**
     * Serves fragments straight from the activity's own list by position; the list is shared, not
     * copied.
     */
    private class FragmentListPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public FragmentListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragmentListPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("scope", scope);
        // Sent as the List's toString form, so ids a and b become "[a, b]".
        params.put("pageList", selectedPages.toString());
        return new AQUtil.RequestInfo(ApiUrls.SEND_SHARE_PAGES, params);
    }
}
