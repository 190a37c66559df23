/*
 * Shows the user's real-name verification data with most characters masked. initData first shows
 * any copy cached under CACHE_KEY, then always requests fresh data. On a successful response the
 * callback stores the value under the same key and redraws. Masking keeps the last character of
 * the name, the first six and last three of the ID card, and the first three and last three of the
 * phone number.
 */
package com.ixnotia.mobile.ui;

import android.text.TextUtils;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.utils.JsonPreferences;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.model.Authentication;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity extends BaseActivity {
	private final String CACHE_KEY = "authentication";

	private TextView nameView;
	private TextView idCardView;
	private TextView phoneView;

	private AQuery aq;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_authentication);
	}

	@Override
	protected void initViews() {
		nameView = (TextView) findViewById(R.id.tv_name);
		idCardView = (TextView) findViewById(R.id.tv_id_card);
		phoneView = (TextView) findViewById(R.id.tv_phone);
	}

	@Override
	protected void initData() {
		aq = new AQuery(this);
		// Showing the cached copy first fills the screen before the network answer arrives; with
		// nothing cached the fields stay as the layout defines them until then.
		Authentication authentication = CacheUtils.read(this, CACHE_KEY,
				Authentication.class);
		if (authentication != null) {
			// 展示隐藏后内容
			showMaskedInfo(authentication);
		}
		requestRealName();
	}

	private void requestRealName() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTiket());

		aq.ajax(
				"http://app.shop.example/api/v2/wallet/GetRealNameInfo.ashx",
				params, String.class, new RealNameCallback(this));

	}

	private void showMaskedInfo(Authentication authentication) {
		// 只留下最后一个字
		String name = authentication.getRealName();
		if (!TextUtils.isEmpty(name)) {
			// Each replace call turns every copy of that character into "*", so by the end the
			// whole prefix is stars of the same length: "张三丰" becomes "**丰".
			String maskedText = name.substring(0, name.length() - 1);
			for (int i = 0; i < maskedText.length(); i++) {
				String c = maskedText.substring(i, i + 1);
				maskedText = maskedText.replace(c, "*");
			}
			maskedText += name.substring(name.length() - 1, name.length());
			nameView.setText(maskedText);
		}
		// 前6后3
		String idCard = authentication.getIdCard();
		if (!TextUtils.isEmpty(idCard)) {
			// Needs an ID card of at least 9 characters, or substring throws; an 18 character
			// number keeps 6 characters, masks 9 and keeps 3.
			String maskedText = idCard.substring(6, idCard.length() - 3);
			for (int i = 0; i < maskedText.length(); i++) {
				String c = maskedText.substring(i, i + 1);
				maskedText = maskedText.replace(c, "*");
			}
			maskedText = idCard.substring(0, 6) + maskedText
					+ idCard.substring(idCard.length() - 3, idCard.length());
			idCardView.setText(maskedText);
		}

		// 前3后3
		String phone = authentication.getPhone();
		if (!TextUtils.isEmpty(phone)) {
			// Needs a phone number of at least 6 characters, or substring throws; an 11 digit
			// number keeps the first 3 and last 3 and masks the 5 in between.
			String maskedText = phone.substring(3, phone.length() - 3);
			for (int i = 0; i < maskedText.length(); i++) {
				String c = maskedText.substring(i, i + 1);
				maskedText = maskedText.replace(c, "*");
			}
			maskedText = phone.substring(0, 3) + maskedText
					+ phone.substring(phone.length() - 3, phone.length());
			phoneView.setText(maskedText);
		}
	}

	/**
	 * 实名信息（旧接口 {IsSuc, Value = Authentication}）：缓存后显示隐藏后的内容
	 */
	static class RealNameCallback extends AjaxCallback<String> {
		private final AuthenticationActivity activity;

		RealNameCallback(AuthenticationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			Result<Authentication> result = null;
			try {
				result = JSON.parseObject(object, new TypeReference<Result<Authentication>>() {
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Parse failure, IsSuc false or a missing value all show the no-connection toast and
			// keep whatever the cache already displayed.
			if (result == null || !result.getIsSuc() || result.getValue() == null) {
				Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
				return;
			}
			JsonPreferences.putObject(activity, activity.CACHE_KEY, result.getValue());
			activity.showMaskedInfo(result.getValue());
		}
	}
}
