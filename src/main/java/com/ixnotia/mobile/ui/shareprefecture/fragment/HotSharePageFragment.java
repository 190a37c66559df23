/*
 * Lists share pages in one of two modes chosen by the "hasChat" argument: a hot-page list, or a
 * circle list whose rows also offer a chat button and link to a user's profile. BaseListFragment
 * fetches rows from the request built in createRequest, then renders each one through
 * createItemView, createHolder and bindViewHolder. Each row's clickable views carry the bound item
 * as their tag, so listeners attached once per holder always act on the current item. The like and
 * share actions call the server and update the row's count labels. hasChat must be set through
 * setArguments before the views are built, because most of the view setup branches on it.
 */
package com.ixnotia.mobile.ui.shareprefecture.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.UserInfoPreviewActivity;
import com.ixnotia.mobile.ui.circle.AddWeiCircleActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePageDetailsActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.ui.shareprefecture.model.SharePageDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HotSharePageFragment extends BaseListFragment<SharePageDetailModel> {
	public static final String PICK_MODE_KEY = "pick_mode";
	/**
	 * Request code for the add-circle screen; a RESULT_OK reply with this code makes
	 * onActivityResult reload the list.
	 */
	public static final int REQUEST_ADD_CIRCLE = 1;
	protected LoadingDialog loadingDialog;
	protected CardView addCard;
	protected TextView noDataHint;
	/**
	 * Stays false unless the arguments bundle contains a "hasChat" key. It picks the endpoint, the
	 * date field, the avatar target and whether the add card and chat button are shown.
	 */
	protected boolean hasChat = false;

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		// 需要提供 options 菜单
		setHasOptionsMenu(true);
		loadingDialog = new LoadingDialog(getActivity());
		noDataHint = (TextView) view.findViewById(R.id.tv_no_data_hint);
		addCard = (CardView) view.findViewById(R.id.cv_go_add);
		// In chat mode the add card opens the circle creator and expects a result. Otherwise the
		// card is removed and the empty-list hint gets the hot-page text.
		if (hasChat) {
			addCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(), AddWeiCircleActivity.class), REQUEST_ADD_CIRCLE);
				}
			});
		} else {
			noDataHint.setText("还没有热门分享页！");
			addCard.setVisibility(View.GONE);
		}
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Kept on the fragment so that base-class code can inflate rows later.
		this.inflater = inflater;
		loadingDialog = new LoadingDialog(getActivity());
		View view = inflater.inflate(R.layout.fragment_share_prefecture_hot, container, false);
		return view;
	}

	@Override
	protected View createItemView(LayoutInflater inflater, ViewGroup parent, SharePageDetailModel item) {
		return inflater.inflate(R.layout.item_share_prefecture_list_hot, parent, false);
	}

	@Override
	protected ItemListAdapter.Holder createHolder(final View v) {
		final ViewHolder holder = new ViewHolder();
		holder.avatar = (ImageView) v.findViewById(R.id.iv_icon);
		// The listener reads the model from the view's tag, which bindViewHolder sets. Chat mode
		// opens the author's profile, passing the id as a String under "wei_id". Hot mode opens
		// that author's share prefecture, passing the raw value under "share_one".
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePageDetailModel model = (SharePageDetailModel) v.getTag();
				if (hasChat) {
					Intent intent = new Intent(getActivity(), UserInfoPreviewActivity.class);
					intent.putExtra("wei_id", String.valueOf(model.getShareOne()));
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), SharePrefectureActivity.class);
					intent.putExtra("share_one", model.getShareOne());
					startActivity(intent);
				}
			}
		});
		holder.name = (TextView) v.findViewById(R.id.tv_prefecture_name);
		holder.introduce = (TextView) v.findViewById(R.id.tv_introduce);
		holder.goodIcon = (ImageView) v.findViewById(R.id.iv_good);
		holder.shareIcon = (ImageView) v.findViewById(R.id.iv_share);
		// The three product slots are kept in order, so index i in bindViewHolder maps to the i-th
		// product of the item.
		View view1 = v.findViewById(R.id.one);
		View view2 = v.findViewById(R.id.two);
		View view3 = v.findViewById(R.id.three);
		holder.productViews.add(view1);
		holder.productViews.add(view2);
		holder.productViews.add(view3);
		holder.time = (TextView) v.findViewById(R.id.tv_time);
		holder.goodCount = (TextView) v.findViewById(R.id.tv_good);
		holder.shareCount = (TextView) v.findViewById(R.id.tv_share);
		holder.shareLayout = (LinearLayout) v.findViewById(R.id.ll_share);
		holder.goodLayout = (LinearLayout) v.findViewById(R.id.ll_good);
		holder.chatLayout = (LinearLayout) v.findViewById(R.id.ll_chat);
		// The chat button is only made visible in chat mode; otherwise the layout keeps the
		// visibility it has in the XML.
		if (hasChat)
			holder.chatLayout.setVisibility(View.VISIBLE);
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePageDetailModel model = (SharePageDetailModel) v.getTag();
				sharePage(model, holder);
			}
		});
		holder.goodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePageDetailModel model = (SharePageDetailModel) v.getTag();
				likePage(model, holder);
			}
		});
		holder.chatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePageDetailModel model = (SharePageDetailModel) v.getTag();
				openPageDetail(model);
			}
		});
		return holder;
	}

	private void openPageDetail(SharePageDetailModel model) {
		// Opens a chat whose id is the page's shareOne value in string form.
		ImManager.getInstance().openChat(getActivity(), model.getShareOne().toString());
	}

	@Override
	protected void bindViewHolder(View convertView, ItemListAdapter.Holder viewHolder, SharePageDetailModel item) {
		ViewHolder holder = (ViewHolder) viewHolder;
		// Tags are refreshed on every bind so that the click listeners in createHolder see this
		// item and not one bound earlier to the recycled row.
		holder.avatar.setTag(item);
		holder.goodLayout.setTag(item);
		holder.shareLayout.setTag(item);
		holder.chatLayout.setTag(item);
		AQuery aQuery = this.aQuery.id(holder.avatar);
		aQuery.image(
				item.getShareOneImgUrl(),
				true,
				true,
				DensityUtils.dp2px(getActivity(), 40.0F),
				R.drawable.ic_avatar
		);
		holder.name.setText(item.getPageTitle());
		holder.introduce.setText(item.getPageDescription());
		// Fills at most three slots. For example, a list of two products shows slots 0 and 1 and
		// sets slot 2 to INVISIBLE. A null entry also hides its slot. INVISIBLE, unlike GONE,
		// keeps the row's layout width stable.
		if (item.getProductList() != null) {
			for (int i = 0; i < 3; i++) {
				if (i < item.getProductList().size() && item.getProductList().get(i) != null) {
					holder.productViews.get(i).setVisibility(View.VISIBLE);
					ProductListModel product = item.getProductList().get(i);
					if (product != null) {
						View view = holder.productViews.get(i);
						RoundImageView imgProduct = (RoundImageView) view.findViewById(R.id.iv_pic);
						TextView nowPrice = (TextView) view.findViewById(R.id.tv_price_now);
						TextView previousPrice = (TextView) view.findViewById(R.id.tv_price_before);
						aQuery = this.aQuery.id(imgProduct);
						aQuery.image(
								product.getProductPicture(),
								true,
								true,
								DensityUtils.dp2px(getActivity(), 200.0F),
								R.drawable.ic_product
						);
						nowPrice.setText("￥" + product.getRetailPrice());
						previousPrice.setText("￥" + product.getDisplayPrice());
					}
				} else {
					holder.productViews.get(i).setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// With no product list at all, every slot is hidden.
			for (View productView : holder.productViews) {
				productView.setVisibility(View.INVISIBLE);
			}
		}
		if (hasChat) {
			// Only share dates shaped like "20yy-MM-dd HH:mm:ss" go through formatDate; any other
			// text is shown as received. Hot mode always formats the last-edit date.
			Pattern pattern = Pattern.compile("20[0-9]{2}-[0-1][0-9]-[0-3][0-9] [0-2][0-9]:[0-6][0-9]:[0-6][0-9]");
			if (pattern.matcher(item.getShareDate()).matches()) {
				holder.time.setText(DensityUtils.formatDate(getActivity(), item.getShareDate()));
			} else {
				holder.time.setText(item.getShareDate());
			}
		} else {
			holder.time.setText(DensityUtils.formatDate(getActivity(), item.getLastEditDate()));
		}
		// A count of zero or below hides the label, so a row shows "(n)" only when n is positive.
		if (item.getLikeCount() <= 0) {
			holder.goodCount.setVisibility(View.GONE);
		} else {
			holder.goodCount.setVisibility(View.VISIBLE);
			holder.goodCount.setText("(" + item.getLikeCount() + ")");
		}
		if (item.getShareCount() <= 0) {
			holder.shareCount.setVisibility(View.GONE);
		} else {
			holder.shareCount.setVisibility(View.VISIBLE);
			holder.shareCount.setText("(" + item.getShareCount() + ")");
		}
	}

	/**
	 * A missing ticket sends the user to the login screen and no request is made. Otherwise the
	 * server's returned likeCount replaces the local count, instead of the local count being
	 * incremented.
	 */
	private void likePage(final SharePageDetailModel model, final ViewHolder holder) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pageId", model.getPageId());
		params.put("shareOne", model.getShareOne());
		if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			// The ticket goes under the key "tiket", the same key used by the share report below.
			params.put("tiket", AppContext.getInstance().getTicket());
			AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.LIKE_SHARE_PAGE, params);
			AQUtil.ObjectCallback<JSONObject> cb = new AQUtil.ObjectCallback<JSONObject>() {
				@Override
				public void onSuccess(JSONObject result) {
					int likeCount = result.getIntValue("likeCount");
					model.setLikeCount(likeCount);
					holder.goodCount.setVisibility(View.VISIBLE);
					holder.goodCount.setText("(" + likeCount + ")");
					Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(int code, String msg) {
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			};
			request(info, null, cb);
		}
	}


	/**
	 * In pick mode, which requires the "pick_mode" flag to be true in the arguments, the page id
	 * is returned to the calling activity and that activity finishes. Otherwise the details screen
	 * opens with the whole model serialized as JSON and "from" set to 1.
	 */
	private void onItemPicked(SharePageDetailModel model) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey(PICK_MODE_KEY) && bundle.getBoolean(PICK_MODE_KEY)) {
			Intent intent = new Intent();
			// The ticket extra is added only when a ticket exists.
			if (!TextUtils.isEmpty(AppContext.getInstance().getTicket()))
				intent.putExtra("data_tiket", AppContext.getInstance().getTicket());
			intent.putExtra("data_type", 16);
			intent.putExtra("data_param", String.valueOf(model.getPageId()));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), SharePageDetailsActivity.class);
			intent.putExtra("share_page", JSON.toJSONString(model));
			intent.putExtra("from", 1);
			startActivity(intent);
		}
	}

	@Override
	protected AQUtil.RequestInfo createRequest() {
		// No paging or filter parameters are added here; hasChat alone picks the endpoint.
		HashMap<String, Object> params = new HashMap<String, Object>();
		return new AQUtil.RequestInfo(hasChat ? ApiUrls.WEI_CIRCLE_SHARE_PAGE_LIST : ApiUrls.HOT_SHARE_PAGE_LIST, params);
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		// The flag changes only when the key is present, so a bundle without "hasChat" keeps the
		// current value, false by default.
		if (bundle.containsKey("hasChat")) {
			hasChat = bundle.getBoolean("hasChat");
		}
	}

	final class ViewHolder extends ItemListAdapter.Holder {
		ImageView avatar;
		TextView name;
		TextView introduce;
		List<View> productViews = new ArrayList<View>();
		ImageView goodIcon;
		ImageView shareIcon;
		TextView time;
		TextView goodCount;
		TextView shareCount;
		LinearLayout shareLayout;
		LinearLayout goodLayout;
		LinearLayout chatLayout;
	}

	/**
	 * Holds the most recent share session so that onActivityResult can pass results back to it;
	 * each new share replaces it.
	 */
	protected SocialShare shareHelper;

	private void sharePage(final SharePageDetailModel model, final ViewHolder holder) {
		// The payload is serialized as a JSON string and passed to SocialShare together with the
		// current ticket, which may be empty.
		JSONObject shareData = new JSONObject();
		shareData.put("sharePageId", model.getPageId());
		shareData.put("from", 1);
		shareData.put("disalbeForward", 1);
		shareHelper = new SocialShare(getActivity(), JSON.toJSONString(shareData),
				AppContext.getInstance().getTicket(), SocialShare.TYPE_SHARE_PAGE, new ShareCallback() {
					@Override
					public void onResult(boolean status) {
						// On a reported success the local share count goes up by one right away,
						// and then the share is reported to the server. The server's reply on
						// success is ignored; only errors are shown as a toast.
						if (status) {
							model.setShareCount(model.getShareCount() + 1);
							holder.shareCount.setVisibility(View.VISIBLE);
							holder.shareCount.setText("(" + model.getShareCount() + ")");
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("pageId", model.getPageId());
							params.put("shareOne", model.getShareOne());
							params.put("tiket", AppContext.getInstance().getTicket());
							AQUtil.RequestInfo info = new AQUtil.RequestInfo(ApiUrls.SHARE_PAGE_SHARED, params);
							AQUtil.requestResponse(new AQuery(getActivity()), info, new AQUtil.ResponseCallback() {
								@Override
								public void onSuccess(CallResponse response) {
								}

								@Override
								public void onError(int code, String msg) {
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
		shareHelper.share(loadingDialog);
	}

	/**
	 * A row tap is routed through onItemPicked, which decides between returning a result and
	 * opening details.
	 */
	@Override
	public void onItemClicked(AdapterView<?> parent, View view, SharePageDetailModel item) {
		onItemPicked(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the add-circle screen triggers onRefresh; results with any
		// other request code fall through.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_ADD_CIRCLE:
					onRefresh();
					break;
			}
		}
		// Every result, including the add-circle one, is also forwarded to the last share session,
		// because the share flow may start activities whose results arrive here.
		if(shareHelper!=null){
			shareHelper.onActivityResult(requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
