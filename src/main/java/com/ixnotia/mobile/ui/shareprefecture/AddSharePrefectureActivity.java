/*
 * Lets the user create a share page or edit an existing one. initViews reads the optional edit
 * extra, fills the text fields, locks the template buttons when editing, builds the three template
 * fragments and shows the one for the current template. Switching templates goes through
 * showTemplate, which hides and shows fragments rather than recreating them. onResumeFragments
 * hands an edited page's products to the grid fragment once. The save action validates the input,
 * sends the request built by getRequestParams and finishes with RESULT_OK on success.
 */
package com.ixnotia.mobile.ui.shareprefecture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.shareprefecture.fragment.AddShareManyFragment;
import com.ixnotia.mobile.ui.shareprefecture.fragment.AddShareSimpleFragment;
import com.ixnotia.mobile.ui.shareprefecture.fragment.AddShareSingleFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建或编辑分享页
 *
 * New page: no extra. Edit: "sharepage_list" = SharePageListModel JSON (template 1 only; its
 * title, description and products are filled in). The page has a title, a description and one of
 * three templates: 1 many products in a grid, 2 one product, 3 several blocks (made on the PC
 * site only). Saving sends SAVE_SHARE_PAGE and returns RESULT_OK so the caller reloads its list.
 */
public class AddSharePrefectureActivity extends BaseAQActivity {

    public static final String EXTRA_SHARE_PAGE = "sharepage_list";

    private EditText titleEdit;
    private EditText descriptionEdit;
    private RadioGroup templateGroup;
    private AddShareSimpleFragment simpleFragment;
    private AddShareSingleFragment singleFragment;
    private AddShareManyFragment manyFragment;
    /**
     * The fragment now visible in fl_content. It is null until the first showTemplate call and is
     * compared by identity, so asking for the shown template again starts no transaction.
     */
    private Fragment currentFragment;
    /**
     * Starts at 1 for a new page, then is overwritten by an edited page's template and by each
     * showTemplate call.
     */
    private int pageTemplate = 1;
    private SharePageListModel editPage;
    /**
     * Guards onResumeFragments so the edited products are added on the first resume only, not on
     * every resume.
     */
    private boolean editProductsAdded = false;
    private LoadingDialog loadingDialog;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        loadingDialog = new LoadingDialog(this);
        return inflater.inflate(R.layout.activity_add_share_prefecture, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleEdit = (EditText) findViewById(R.id.et_title);
        descriptionEdit = (EditText) findViewById(R.id.et_description);
        templateGroup = (RadioGroup) findViewById(R.id.rg_template);

        String pageJson = getIntent().getStringExtra(EXTRA_SHARE_PAGE);
        if (!TextUtils.isEmpty(pageJson)) {
            // With no extra or an empty one, editPage stays null and the screen works as "new
            // page".
            editPage = JSON.parseObject(pageJson, SharePageListModel.class);
        }
        setTitle(editPage == null ? "新建分享页" : "编辑分享页");

        // The cloud-library hint is offered on the first add only.
        boolean firstClick = JsonPreferences.getObjectOrDefault(this,
                AddShareSimpleFragment.FIRST_CLICK_KEY, Boolean.class, true);
        // The flag is cleared right after it is read, so only the first opening of this screen
        // passes true; later openings, edits included, pass false.
        JsonPreferences.putObject(this, AddShareSimpleFragment.FIRST_CLICK_KEY, false);
        Bundle args = new Bundle();
        args.putBoolean(AddShareSimpleFragment.FIRST_CLICK_KEY, firstClick);

        simpleFragment = new AddShareSimpleFragment();
        simpleFragment.setArguments(args);
        singleFragment = new AddShareSingleFragment();
        // The single fragment gets its own copy of the Bundle, so the two fragments do not share
        // one arguments object.
        singleFragment.setArguments(new Bundle(args));
        manyFragment = new AddShareManyFragment();

        if (editPage != null) {
            titleEdit.setText(editPage.getPageTitle());
            descriptionEdit.setText(editPage.getPageDescription());
            pageTemplate = editPage.getPageTemplate();
            // An existing page keeps its template.
            for (int i = 0; i < templateGroup.getChildCount(); i++) {
                templateGroup.getChildAt(i).setEnabled(false);
            }
        }
        // Any template other than 2 or 3 checks the simple button; for example, 0 checks
        // rb_template_simple. check runs before the listener is attached, so it fires no callback,
        // and showTemplate is called directly on the next line instead.
        templateGroup.check(pageTemplate == 2 ? R.id.rb_template_single
                : pageTemplate == 3 ? R.id.rb_template_many : R.id.rb_template_simple);
        showTemplate(pageTemplate);
        templateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_template_simple:
                        showTemplate(1);
                        break;
                    case R.id.rb_template_single:
                        showTemplate(2);
                        break;
                    case R.id.rb_template_many:
                        showTemplate(3);
                        break;
                }
            }
        });
    }

    /**
     * Swaps the visible template fragment. The old fragment is hidden, not removed, and the new
     * one is added the first time and only shown after that, so each fragment keeps its picked
     * products when the user switches back.
     */
    private void showTemplate(int template) {
        pageTemplate = template;
        Fragment next = template == 2 ? singleFragment : template == 3 ? manyFragment : simpleFragment;
        if (next == currentFragment) {
            return;
        }
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (next.isAdded()) {
            ft.show(next);
        } else {
            ft.add(R.id.fl_content, next);
        }
        // commit only schedules the transaction, so the fragment's view is not yet built when this
        // returns.
        ft.commit();
        currentFragment = next;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The grid exists only once the fragment's view is built, so the edited page's products
        // are handed over here, once.
        if (editPage != null && !editProductsAdded && pageTemplate == 1 && editPage.getProductList() != null) {
            editProductsAdded = true;
            simpleFragment.addProducts(editPage.getProductList());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_share_page, menu);
        View actionMenu = MenuItemCompat.getActionView(menu.findItem(R.id.action_save_share_page));
        // The save button is a custom action view, so its TextView gets the click listener
        // directly rather than going through onOptionsItemSelected.
        TextView saveText = (TextView) actionMenu.findViewById(R.id.tv_save);
        saveText.setText("保存");
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePage(view);
            }
        });
        return true;
    }

    /**
     * The fragments join their shelve ids with the empty "add" placeholder last; it is dropped here.
     */
    private String getPickedShelveIds() {
        String ids;
        if (pageTemplate == 1) {
            ids = simpleFragment.getShelveIds();
        } else if (pageTemplate == 2) {
            ids = singleFragment.getShelveIds();
        } else {
            // Template 3 has no shelve ids picked on the phone.
            return "";
        }
        // For example, "12,34," has its last comma at 5 and gives "12,34". A string with no comma,
        // "" included, gives "", which savePage treats as no products picked.
        int last = ids.lastIndexOf(',');
        return last < 0 ? "" : ids.substring(0, last);
    }

    private void savePage(final View view) {
        // The checks run in order (template, title, products); the first one that fails shows a
        // toast and stops the save.
        if (pageTemplate == 3) {
            Toast.makeText(this, "此模板的分享页请到电脑端制作", Toast.LENGTH_SHORT).show();
            return;
        }
        // The title is trimmed first, so a title of only spaces is rejected.
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(this, "请输入分享页标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(getPickedShelveIds())) {
            Toast.makeText(this, "请添加分享商品", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays unclickable until a callback arrives, so a double tap cannot send the
        // save twice; both callbacks make it clickable again.
        view.setClickable(false);
        loadingDialog.setMessage("正在保存...");
        loadingDialog.show();
        request(getRequestParams(), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                view.setClickable(true);
                loadingDialog.dismiss();
                Toast.makeText(AddSharePrefectureActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK is what tells the caller to reload its list.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                view.setClickable(true);
                loadingDialog.dismiss();
                Toast.makeText(AddSharePrefectureActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // A new page goes without an id; the server gives it one.
        if (editPage != null && editPage.getPageId() != null) {
            params.put("pageId", editPage.getPageId());
        }
        // Title and description are trimmed as in validation; the description may be empty.
        params.put("pageTitle", titleEdit.getText().toString().trim());
        params.put("pageDescription", descriptionEdit.getText().toString().trim());
        params.put("pageTemplate", pageTemplate);
        // Recomputed from the fragment with the same trimming savePage checked against.
        params.put("shelveIds", getPickedShelveIds());
        return new AQUtil.RequestModel(ApiUrls.SAVE_SHARE_PAGE, params);
    }
}
