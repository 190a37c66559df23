/*
 * Lets the user follow companies, choosing either recommended shops filtered by a maximum type or
 * recommended tags. The tag-type radio group picks the source and shows or hides the type row;
 * initData sends the matching request, and its callback rebuilds recommendLayout with one checkbox
 * per item, each carrying its model object as the view tag. Changing either radio group or
 * pressing the change button calls initData again. submitTags gathers the IDs of the ticked
 * checkboxes and posts them under a key chosen by the same radio group, then on success broadcasts
 * a refresh and closes with RESULT_OK.
 */
package com.ixnotia.mobile.ui;

import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.RecommendTag;
import com.ixnotia.mobile.model.WeiShopTag;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddActionIxnoTiaActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup tagTypeGroup;
	private ViewGroup recommendLayout;
	private RadioGroup tagGroup;
	private ViewGroup typeLayout;
	private Button changeButton;
	private Button okButton;
	private AQuery aq;
	private LoadingDialog progressDialog;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The action_finish menu item submits just as the ok button does; all other items go to the
	 * base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		if (item.getItemId() == R.id.action_finish) {
			submitTags();
			consume = true;
		} else {
			consume = super.onOptionsItemSelected(item);
		}
		return consume;
	}


	@Override
	protected void initTitle() {
		super.initTitle();
		// Applies title style 5 from BaseActivity, presumably the one that shows the finish
		// action.
		setTitleType(5);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_focus_on_ixnotia);
	}

	@Override
	protected void initViews() {
		super.initViews();
		progressDialog = new LoadingDialog(this);
		aq = new AQuery(this);
		tagTypeGroup = (RadioGroup) findViewById(R.id.rg_tagType);
		tagTypeGroup.setOnCheckedChangeListener(this);
		recommendLayout = (ViewGroup) findViewById(R.id.fl_recommend_layout);
		tagGroup = (RadioGroup) findViewById(R.id.vg_ixnotia_tags);
		tagGroup.setOnCheckedChangeListener(this);
		typeLayout = (ViewGroup) findViewById(R.id.ll_type_layout);
		changeButton = (Button) findViewById(R.id.btn_change);
		changeButton.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The tag of the checked button in tagGroup is sent as maxtype, so each type button is
		// expected to carry its type value as a String tag.
		RadioButton button = (RadioButton) findViewById(tagGroup
				.getCheckedRadioButtonId());

		if (tagTypeGroup.getCheckedRadioButtonId() == R.id.rb_maxtype) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTiket());
			params.put("maxtype", (String) button.getTag());
			aq.progress(progressDialog).ajax(
					"http://app.shop.example/api/v1/UserInfo/GetRecommendShop.aspx",
					params, String.class, new RecommendShopCallback(this));
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tiket", AppContext.getInstance().getTiket());
			aq.progress(progressDialog).ajax(
					"http://app.shop.example/api/v1/UserInfo/GetRecommendTag.aspx",
					params, String.class, new RecommendTagCallback(this));

		}
	}




	private void showWeiShopTags(List<WeiShopTag> weiShopTags) {
		// Clears the old checkboxes first, so each response replaces the list instead of adding to
		// it.
		recommendLayout.removeAllViews();
		for (int i = 0; i < weiShopTags.size(); i++) {
			WeiShopTag weiShopTag = weiShopTags.get(i);

			addTagCheckBox(recommendLayout, weiShopTag, weiShopTag.getWeiName());
		}
	}



	private void showRecommendTags(List<RecommendTag> recommendTags) {
		recommendLayout.removeAllViews();
		for (int i = 0; i < recommendTags.size(); i++) {
			RecommendTag recommendTag = recommendTags.get(i);
			addTagCheckBox(recommendLayout, recommendTag,
					recommendTag.getTagName());
		}
	}

	/**
	 * Builds one checkbox per item with medium padding on all sides and a 10 pixel left margin,
	 * storing the model object as the tag for submitTags to read back. Boxes start checked, so
	 * submitting without changes follows every item shown.
	 */
	private CheckBox addTagCheckBox(ViewGroup parent, Object data, String text) {
		int padding = getResources()
				.getDimensionPixelSize(R.dimen.padding_medium);
		CheckBox checkBox = new CheckBox(this, null, 0,
				R.style.UCCheckBox_Button);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		params.setMargins(10, 0, 0, 0);
		checkBox.setLayoutParams(params);
		checkBox.setText(text);
		checkBox.setBackgroundResource(R.drawable.bg_checkbox_button);
		checkBox.setPadding(padding, padding, padding, padding);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setTag(data);
		checkBox.setClickable(true);
		checkBox.setEnabled(true);
		parent.addView(checkBox);

		// 默认是选中的
		checkBox.setChecked(true);
		return checkBox;
	}

	@Override
	public void onClick(View v) {
		if (v == changeButton) {
			initData();
		} else if (v == okButton) {
			submitTags();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selecting another type reloads; switching the tag type also clears the old boxes and
		// shows the type row only for rb_maxtype.
		if (group == tagGroup) {
			initData();
		} else if (group == tagTypeGroup) {
			recommendLayout.removeAllViews();
			if (checkedId == R.id.rb_maxtype) {
				typeLayout.setVisibility(View.VISIBLE);
			} else {
				typeLayout.setVisibility(View.GONE);
			}
			initData();
		}
	}

	/**
	 * Unticked checkboxes are skipped, and so is any child whose tag is neither model type. Three
	 * shops with the second unticked give weiID as a JSON array of the first and third IDs; with
	 * nothing ticked an empty array "[]" is still posted.
	 */
	private void submitTags() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < recommendLayout.getChildCount(); i++) {
			View child = recommendLayout.getChildAt(i);
			Object tag = child.getTag();
			if (child instanceof CheckBox && !((CheckBox) child).isChecked()) continue;
			if (tag instanceof WeiShopTag) {
				array.add(((WeiShopTag) tag).getWeiID());
			} else if (tag instanceof RecommendTag) {
				array.add(((RecommendTag) tag).getTagID());
			}
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTiket());
		if (tagTypeGroup.getCheckedRadioButtonId() == R.id.rb_maxtype) {
			params.put("weiID", array.toJSONString());
		} else {
			params.put("tagid", array.toJSONString());
		}

		aq.progress(progressDialog).ajax(
				"http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx",
				params, String.class, new AttentionCompanyCallback(this));

	}

	/**
	 * Returns null for an empty body or for any parse exception, so callers have a single null
	 * check for both no response and bad JSON.
	 */
	static <T> Result<List<T>> parseListResult(String object, TypeReference<Result<List<T>>> type) {
		try {
			return TextUtils.isEmpty(object) ? null : JSON.parseObject(object, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 推荐店铺（旧接口 {IsSuc, Value: [WeiShopTag]}）
	 */
	static class RecommendShopCallback extends AjaxCallback<String> {
		private final AddActionIxnoTiaActivity activity;

		RecommendShopCallback(AddActionIxnoTiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			Result<List<WeiShopTag>> result = parseListResult(object, new TypeReference<Result<List<WeiShopTag>>>() {
			});
			// Failure, a parse error and a missing list are all reported as no server connection,
			// and the current checkboxes are left as they are.
			if (result == null || !result.getIsSuc() || result.getValue() == null) {
				Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.showWeiShopTags(result.getValue());
		}
	}

	/**
	 * 推荐标签（旧接口 {IsSuc, Value: [RecommendTag]}）
	 */
	static class RecommendTagCallback extends AjaxCallback<String> {
		private final AddActionIxnoTiaActivity activity;

		RecommendTagCallback(AddActionIxnoTiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			Result<List<RecommendTag>> result = parseListResult(object, new TypeReference<Result<List<RecommendTag>>>() {
			});
			if (result == null || !result.getIsSuc() || result.getValue() == null) {
				Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.showRecommendTags(result.getValue());
		}
	}

	/**
	 * 关注结果：成功后通知关注列表刷新并返回
	 */
	static class AttentionCompanyCallback extends AjaxCallback<String> {
		private final AddActionIxnoTiaActivity activity;

		AttentionCompanyCallback(AddActionIxnoTiaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			// When Result.toast, given the failure and success texts, returns false, the screen
			// stays open and nothing is broadcast.
			if (!Result.toast(activity, BindPhoneActivity.parseResult(object), "关注失败", "关注成功")) {
				return;
			}
			Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
			// call_url identifies which request caused the refresh so that receivers can tell
			// refreshes apart.
			intent.putExtra("call_url", "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx");
			activity.sendBroadcast(intent);
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
