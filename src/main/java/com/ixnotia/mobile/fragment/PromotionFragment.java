/*
 * Shows one promotion banner: an image resized to keep its aspect ratio at the chosen display
 * width or, when there is no image URL, a text line. All state comes in through newInstance
 * fields, not arguments. A tap opens the entry at position in promotions in WebExActivity. Entries
 * that need login first require a login value and append it to the URL.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.PromotionMsg;
import com.ixnotia.mobile.ui.mainpage.MainActivity;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.DialogUtils;

import java.util.List;

public class PromotionFragment extends Fragment {
	private String imageUrl;
	private Bitmap placeholder;
	private AQuery query;
	private ImageView imageView;
	private TextView adTextView;
	private String adText;
	private Activity activity;
	private List<PromotionMsg> promotions;
	private int position;
	/**
	 * 0 fits the image to the screen width, 1 to the screen width minus 16dp, and any other value
	 * keeps the bitmap's natural height.
	 */
	private int displayMode = 0;

	/**
	 * Values are set straight into fields rather than arguments, so they exist only for this
	 * instance.
	 */
	public static PromotionFragment newInstance(String urlOfImage, String ads,
			final AQuery query, Bitmap placeholder, Activity activity,
			List<PromotionMsg> promotions, int pos, int displayMode) {
		PromotionFragment fragment = new PromotionFragment();

		fragment.imageUrl = urlOfImage;
		fragment.query = query;
		fragment.placeholder = placeholder;
		fragment.adText = ads;
		fragment.activity = activity;
		fragment.promotions = promotions;
		fragment.position = pos;
		fragment.displayMode = displayMode;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_img_text, container,
				false);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		imageView.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
		adTextView = (TextView) rootView.findViewById(R.id.tv_adv);

		// Without an AQuery no image is requested, but the text fallback below still applies.
		if (query != null) {
			BitmapAjaxCallback cb = new BitmapAjaxCallback(){
				@Override
				protected void callback(String url, ImageView iv,
						Bitmap bm, AjaxStatus status) {
					super.callback(url, iv, bm, status);
					if (bm == null) {
						return;
					}
					// The height is scaled by the same factor as the width. A 720x360 bitmap on a
					// 1080px-wide screen in mode 0 gives scale 1.5 and a height of 540.
					int oWidth = bm.getWidth();
					int oHeight = bm.getHeight();
					float scale = 1f;
					if(displayMode==0){// 按屏幕宽度缩放
						scale = (float) getResources().getDisplayMetrics().widthPixels / oWidth;
					}else if(displayMode==1){// 按屏幕宽度减去两侧各8dp边距缩放
						scale = (float) (getResources().getDisplayMetrics().widthPixels-DensityUtils.dip2px(activity, 16.0F)) / oWidth;
					}else{// 默认1倍显示
						scale = 1;
					}
					// The cast needs the image's parent to be a RelativeLayout.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
					lp.height = (int) (scale*oHeight);
					iv.setLayoutParams(lp);
				}
			};
			cb.url(imageUrl).memCache(true).fileCache(true)
					.fallback(R.drawable.ic_product).preset(placeholder)
					.animation(AQuery.FADE_IN_NETWORK);
			query.id(imageView).image(cb);
		}
		// The text line is shown only when there is no image URL.
		if (TextUtils.isEmpty(imageUrl)) {
			adTextView.setVisibility(View.VISIBLE);
			adTextView.setText(adText);
		} else {
			adTextView.setVisibility(View.GONE);
		}
		
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no promotions list the tap does nothing; otherwise position must be a valid
				// index into it.
				if (promotions == null) {
					return;
				}
				PromotionMsg pmsg = promotions.get(position);
				if(!TextUtils.isEmpty(pmsg.getUrl())){
					String url = "";
					if(pmsg.getIsloginNeed()==1){// 需要登录
						if(AppContext.getInstance().getTicket()==null){// 未登录
							// Guests get the login prompt and no page is opened.
							DialogUtils.showTouristLoginDialog(activity);
							return;
						}
						// The login value goes in a "tiket" query parameter, joined with "&" when
						// the URL already has a query string and "?" otherwise. For example,
						// "a?b=1" becomes "a?b=1&tiket=" followed by the value.
						if(pmsg.getUrl().contains("?")){
							url = String.format("%s&tiket=%s", pmsg.getUrl(),AppContext.getInstance().getTicket());
						}else{
							url = String.format("%s?tiket=%s", pmsg.getUrl(),AppContext.getInstance().getTicket());
						}
					}else{// 不需要登录
						url = pmsg.getUrl();
					}
					Intent intent = new Intent(getActivity(), WebExActivity.class);
					intent.putExtra("change_href", true);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		return rootView;
	}
}
