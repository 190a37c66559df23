/*
 * Shows another user's shop profile, fetched from the server by the wei id passed in the intent,
 * and lets the viewer follow or unfollow, open a chat, start a supplier application, request a
 * batch verifier point, add or remove a friend, and block or unblock their circle. initData3
 * creates aQuery4 and calls loadUserInfo. Its callback stores userInfo and calls bindUserInfo,
 * which fills the views and hands off to updateActionButtons to decide which buttons show. onClick
 * dispatches by view id, and most actions send a visitor who is not logged in to LoginActivity.
 * The follow and push requests rerun loadUserInfo afterwards so the buttons follow the server's
 * state. The friend and shield actions instead read and flip their own button labels.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.UserInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.flow.SupplierApplyFlow;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.AQUtil.RequestInfo;
import com.ixnotia.mobile.utils.AQUtil.ResponseCallback;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.LogUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoPreviewActivity extends BaseAQActivity implements View.OnClickListener {
	/**
	 * A RESULT_OK coming back under this request code makes onActivityResult finish this screen as
	 * well.
	 */
	public static final int REQUEST_CODE_FINISH = 1;

	/**
	 * Read on every loadUserInfo call and sent to the server as weiNo; startSupplierFlow also
	 * passes it on as the pending id.
	 */
	public static final String EXTRA_WEI_ID = "wei_id";
	/**
	 * Its URL is shown in the portrait while the profile request is still running, before
	 * bindUserInfo replaces it with the server's logo.
	 */
	public static final String EXTRA_USER_LOGO = "user_logo";

	/**
	 * Created in initData3; every request and image load here goes through it, so nothing that
	 * uses it may run before that.
	 */
	private AQuery aQuery4;

	private ImageView portraitView;

	private View batchVerifierApplyView;
	private TextView shopNameView;
	private TextView regionView;
	private TextView relationshipView;
	private Button sendMessageButton;
	private Button attentionButton;
	private Button supplierApplyButton;
	private Button pushOthersButton;
	private Button friendButton;
	private Button shieldButton;
	private LinearLayout userInfoPreLayout;
	private RelativeLayout userInfoLayout;
	private ViewGroup parentView;
	private View buttonBar;
	private GridView imageGrid;
	private LinearLayout marketLayout;
	private RelativeLayout shopLayout;
	private LinearLayout relationshipLayout;

	private String weiId;
	private LoadingDialog loadingDialog;


	/**
	 * Empty until bindUserInfo swaps in the profile's product image list. The adapter reads this
	 * field through getItems on each pass, so the swap followed by notifyDataSetChanged is enough
	 * to refresh the grid.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();

	/**
	 * Copied from getAttented in bindUserInfo; a value of 1 makes the attention button show the
	 * cancel label.
	 */
	private int attentionState;
	private View areaLayout;
	private TextView shopMajorView;
	private ImageView marketArrow;

	private TextView marketValueView;
	private TextView identityTypeView;

	/**
	 * Starts as an empty instance so handlers have an object before the fetch returns.
	 * loadUserInfo replaces it with whatever getResult returns, which can be null; that is why
	 * most click cases check for null.
	 */
	private UserInfo userInfo = new UserInfo();

	/**
	 * Grid adapter for the product images. Each cell binds one URL from imageList.
	 */
	private ItemListAdapter<String> imageAdapter = new ItemListAdapter<String>() {
		@Override
		protected List<String> getItems() {
			return imageList;
		}

		@Override
		protected View createView(int position, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_user_info_image_girdview, null);
			return view;
		}

		@Override
		protected Holder createHolder(View v) {
			ImageHolder holder = new ImageHolder();
			holder.imageView = (ImageView)v.findViewById(R.id.iv_img);
			return holder;
		}

		@Override
		protected void bindView(View v, Holder h, final String imageUrl) {
			final ImageHolder imageHolder = (ImageHolder)h;
			// Loads with memory and file caching at a target width of 50dp converted to pixels,
			// with ic_product as the placeholder. The callback writes to the holder's own view,
			// setting the bitmap or falling back to ic_product when the bitmap is null or the load
			// fails.
			aQuery4.id(imageHolder.imageView).image(imageUrl, true, true, DensityUtils.dipToPx(UserInfoPreviewActivity.this, 50), R.drawable.ic_product, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus ajaxStatus) {
					if (bitmap != null) {
						imageHolder.imageView.setImageBitmap(bitmap);
					} else {
						imageHolder.imageView.setImageResource(R.drawable.ic_product);
					}
				}

				@Override
				public void failure(int code, String msg) {
					imageHolder.imageView.setImageResource(R.drawable.ic_product);
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		// Each case is keyed by the id of a view that initViews or bindUserInfo registered this
		// activity on.
		switch (v.getId()) {
			case R.id.btn_request_pro_push_others:
				if (userInfo != null) {
					// Unlike the other actions, this one has no login check; concatenation turns
					// weiNo into the String the helper takes.
					uploadPayAttention(userInfo.getWeiNo() + "");
				}
				break;
			case R.id.btn_attention:
				if (userInfo != null) {
					if (AppContext.getInstance().getLoginUser() != null) {
						// Not followed leads to attentShop, which asks for confirmation first;
						// followed calls cancelAttention straight away with no dialog.
						if (userInfo.getAttented() != 1) {
							attentShop(userInfo.getWeiNo() + "");
						} else {
							cancelAttention(userInfo.getWeiNo() + "");
						}
					} else {
						startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
					}
				}
				break;
			case R.id.btn_send_message:
				if (userInfo != null) {
					if (AppContext.getInstance().getLoginUser() != null) {
						ImManager.getInstance().openChat(
								this
								, userInfo.getWeiNo() + ""
								, userInfo.getShopName()
								, userInfo.getLogo()
						);
					} else {
						startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
					}
				}
				break;
			case R.id.btn_supplier_apply:
				if (userInfo != null) {
					if (AppContext.getInstance().getLoginUser() == null) {
						startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
					} else {
						startSupplierFlow();
					}
				}
				break;
			case R.id.txt_region:
				// openMarketSuppliers repeats the null check and also skips a market id of -1.
				openMarketSuppliers("" + userInfo.getMarketId());
				break;
			case R.id.btn_batch_verifier_point_apply:
				Intent intent;
				if (userInfo != null) {
					if (AppContext.getInstance().getLoginUser() == null) {
						startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
					} else {
						// Only broadcasts the request with the wei id; whatever handles this
						// action lives outside this class.
						intent = new Intent("com.transfer.page.ixnotia.mobile.action.DOT_APPLY");
						intent.putExtra("wei_id", userInfo.getWeiNo());
						sendBroadcast(intent);
					}
				}
				break;
			case R.id.add_or_delete_friend:
				if(AppContext.getInstance().getLoginUser() == null){
					startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
				}else{
					// The button's current text is the friend state. It equals this label only
					// when updateActionButtons saw isFriend 0, or after a successful delete set it
					// back. Changing one copy of the label without the others breaks this branch
					// choice.
					if (friendButton.getText().toString().equals("添加为好友")) {
						CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
						builder.setTitle("提示");
						 builder.setMessage("你确定添加好友？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Map<String, Object> params = new HashMap<String, Object>();
								// The session ticket is sent under the key tiket, the same as in
								// every other request in this class.
								params.put("tiket", AppContext.getInstance().getTicket());
								params.put("weiNo",userInfo.getWeiNo());
								params.put("requestExtra", "");
								final RequestInfo info = new RequestInfo(ApiUrls.ADD_FRIEND_URL, params);
								request(info, new ResponseCallback() {
									@Override
									public void onSuccess(CallResponse model) {
										// Success only shows a toast; the button keeps its add
										// label.
										Toast.makeText(UserInfoPreviewActivity.this,"已发送请求给对方",Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onError(int code, String msg) {
										Toast.makeText(UserInfoPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else{
						CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
						builder.setTitle("提示");
						builder.setMessage("你确定删除好友？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("weiNo",userInfo.getWeiNo());
								params.put("tiket", AppContext.getInstance().getTicket());
								final Intent intent = new Intent();
								RequestInfo info = new RequestInfo(ApiUrls.DELETE_FRIEND_URL, params);
								request(info, new ResponseCallback() {
									@Override
									public void onSuccess(CallResponse model) {
										Toast.makeText(UserInfoPreviewActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
										// Resetting the label sends the next click down the add
										// branch. RESULT_OK with an empty intent reports the
										// change to the caller.
										friendButton.setText("添加为好友");
										setResult(RESULT_OK, intent);
									}

									@Override
									public void onError(int code, String msg) {
										Toast.makeText(UserInfoPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				break;
			case R.id.shield_circle:
				if(AppContext.getInstance().getLoginUser() == null){
					startActivity(new Intent(UserInfoPreviewActivity.this, LoginActivity.class));
				}else{
					// 1 asks the server to block and 0 to unblock. The choice depends on whether
					// the button still shows the label updateActionButtons sets for denyCircle 0.
					// It is captured as final for the dialog callbacks.
					final int deny = shieldButton.getText().toString().equals("屏蔽微店圈") ? 1 : 0;
					CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
					builder.setTitle("提示");
					builder.setMessage("你确定屏蔽微店圈？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("weiNo",userInfo.getWeiNo());
							params.put("deny", deny);
							params.put("tiket", AppContext.getInstance().getTicket());
							RequestInfo info = new RequestInfo(ApiUrls.SHIELD_CIRCLE_URL, params);
							request(info, new ResponseCallback() {
								@Override
								public void onSuccess(CallResponse model) {
									// Flips the label to match the new state, so the test when the
									// dialog is built gives the opposite deny value next time.
									shieldButton.setText(deny == 0 ? "屏蔽微店圈" : "取消屏蔽");
									Toast.makeText(UserInfoPreviewActivity.this,deny == 1 ? "屏蔽成功" : "取消成功",Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError(int code, String msg) {
									Toast.makeText(UserInfoPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}

				break;
		}
	}

	/**
	 * Passes the wei id from the intent into the flow. A batch verifier port target sets
	 * batchVerifier and clears certifyPerson. A plain batch verifier sets only certifyPerson;
	 * otherwise the flow's own defaults stay.
	 */
	private void startSupplierFlow() {
		SupplierApplyFlow flow= new SupplierApplyFlow(this);
		flow.pendingWeiId = weiId;
		if(userInfo.isBatchVerifierPort()){
			flow.certifyPerson = false;
			flow.batchVerifier = true;
		}else if(userInfo.isBatchVerifier()){
			flow.certifyPerson = true;
		}
		flow.startAction("com.ixnotia.mobile.action.CLICK_SELF");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_FINISH:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
			case 2:
				loadUserInfo();
				break;
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.activity_user_info_preview, parent, false);
	}

	@Override
	protected void initViews() {
		super.initViews();

		marketArrow = (ImageView) findViewById(R.id.iv_market_right_arrow);
		marketArrow.setOnClickListener(this);

		marketValueView = (TextView) findViewById(R.id.tv_markrt_value);

		batchVerifierApplyView = findViewById(R.id.btn_batch_verifier_point_apply);
		batchVerifierApplyView.setOnClickListener(this);

		parentView = (ViewGroup) findViewById(R.id.view_parent);
		areaLayout = findViewById(R.id.rl_area);

		attentionButton = (Button) findViewById(R.id.btn_attention);
		attentionButton.setOnClickListener(this);

		identityTypeView = (TextView) findViewById(R.id.tv_identity_type);

		supplierApplyButton = (Button) findViewById(R.id.btn_supplier_apply);
		supplierApplyButton.setOnClickListener(this);

		pushOthersButton = (Button) findViewById(R.id.btn_request_pro_push_others);
		pushOthersButton.setOnClickListener(this);

		userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
		userInfoLayout.setOnClickListener(this);
		buttonBar = findViewById(R.id.ll_btn);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		shopMajorView = (TextView) findViewById(R.id.tv_shop_major);
		shopLayout = (RelativeLayout)findViewById(R.id.rl_shop);
		relationshipLayout = (LinearLayout)findViewById(R.id.ll_relationship);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
		}
		imageGrid = (GridView) findViewById(R.id.gridview);
		imageGrid.setAdapter(imageAdapter);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				goToShop(view);
			}
		});

		portraitView = (ImageView) findViewById(R.id.iv_portrait);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		regionView = (TextView) findViewById(R.id.txt_region);
		relationshipView = (TextView) findViewById(R.id.tv_relationship);
		sendMessageButton = (Button) findViewById(R.id.btn_send_message);
		sendMessageButton.setOnClickListener(this);

		userInfoPreLayout = (LinearLayout) findViewById(R.id.ll_user_info_pre);

		marketLayout = (LinearLayout) findViewById(R.id.ll_market);

		friendButton = (Button)findViewById(R.id.add_or_delete_friend);
		shieldButton = (Button)findViewById(R.id.shield_circle);

		friendButton.setOnClickListener(this);
		shieldButton.setOnClickListener(this);
	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		return null;
	}

	/**
	 * Opens ImageDetailsActivity over the given URLs, starting at the given index.
	 */
	private void openImagePreview(ArrayList<String> images, int position) {
		Intent intent = new Intent(this, ImageDetailsActivity.class);
		intent.putStringArrayListExtra("extra_images", images);
		intent.putExtra("extra_position", position);
		startActivity(intent);
	}

	/**
	 * Sends attention 0 for the given weiNo. The log call runs before the ticket is added, so the
	 * logged map holds only weiNo and attention.
	 */
	private void cancelAttention(final String weiNo) {
		String url = ApiUrls.ATTENTION_URL;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("weiNo", weiNo);
		params.put("attention", 0);
		LogUtils.error("cancelPatattention", params.toString());
		params.put("tiket", AppContext.getInstance().getTicket());
		// Whatever the status, the callback toasts the server's reason when a response was parsed,
		// reloads the profile, and sets result code 4098.
		aQuery4.progress(loadingDialog).ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						CallResponse model = ResponseHandler.parseResponse(url, object, status);
						if (model != null) {
							if (model.getStatus() == 1) {

							}
						}
						if (model != null) {
							ToastUtils.show(getApplicationContext(), model.getStatusReson());
						}
						loadUserInfo();
						setResult(4098, new Intent());
					}
				});
	}

	/**
	 * Sends the shop's weiNo as sup_id with cate uppayatten, then toasts the reply and reloads the
	 * profile so the buttons reflect the new state.
	 */
	private void uploadPayAttention(final String weiNo) {
		String url = ApiUrls.UPLOAD_PAY_ATTENTION_URL;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("sup_id", weiNo);
		params.put("cate", "uppayatten");
		params.put("tiket", AppContext.getInstance().getTicket());
		aQuery4.progress(loadingDialog).ajax(url, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String object, AjaxStatus status) {
						CallResponse model = ResponseHandler.parseResponse(url, object, status);
						if (model != null) {
							if (model.getStatus() == 1) {

							}
						}
						if (model != null) {
							ToastUtils.show(getApplicationContext(), model.getStatusReson());
						}
						loadUserInfo();
					}
				});
	}

	/**
	 * Asks for confirmation, then sends attention 1. The reply is handled like cancelAttention's,
	 * except the 4098 result carries no intent.
	 */
	private void attentShop(final String weiNo) {
		final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		builder.setTitle("提示");
		builder.setMessage("你确定关注店铺？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String url = ApiUrls.ATTENTION_URL;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("weiNo", weiNo);
				params.put("attention", 1);
				params.put("tiket", AppContext.getInstance().getTicket());
				aQuery4.progress(loadingDialog).ajax(url, params, String.class,
						new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object, AjaxStatus status) {
								CallResponse model = ResponseHandler.parseResponse(url, object, status);
								if (model != null) {
									if (model.getStatus() == 1) {
									}
								}
								loadUserInfo();
								setResult(4098, null);
								if (model != null) {
									ToastUtils.show(getApplicationContext(), model.getStatusReson());
								}
							}
						});
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	@Override
	protected void initData3() {
		super.initData3();
		aQuery4 = new AQuery(this);
		loadUserInfo();
		aQuery4.id(R.id.iv_portrait)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> images = new ArrayList<String>();
						images.clear();
						images.add(userInfo.getLogo());
						openImagePreview(images, 0);
					}
				});
		registerAction("action_apply_end");
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		// The action is compared without regard to case.
		if (intent.getAction().equalsIgnoreCase("action_apply_end")) {
			finish();
		}
	}

	/**
	 * Each call rereads the intent extras and makes a new LoadingDialog that AQuery uses as the
	 * progress indicator. The intent's logo is shown first with ic_shop's bitmap as the preset
	 * image, fading in only when the image arrives from the network.
	 */
	private void loadUserInfo() {
		parentView.setEnabled(false);
		BitmapDrawable bmpDrawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_shop);

		aQuery4.id(portraitView).image(getIntent().getStringExtra(EXTRA_USER_LOGO), true, true,
				getResources().getDimensionPixelSize(R.dimen.avatar_size), R.drawable.ic_shop, bmpDrawable.getBitmap(), AQuery.FADE_IN_NETWORK);
		weiId = getIntent().getStringExtra(EXTRA_WEI_ID);

		loadingDialog = new LoadingDialog(this);
		String url = ApiUrls.USER_INFO_URL;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("weiNo", weiId);
		// Visitors who are not logged in send only weiNo; logged-in viewers add the ticket.
		if (AppContext.getInstance().getLoginUser() != null) {
			params.put("tiket", AppContext.getInstance().getTicket());
		}

		aQuery4.progress(loadingDialog).ajax(url, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// A status of 1 with a parsable result shows the button bar and binds the
						// data. A status of 1 whose result parses to null goes to showFailAndExit.
						// Any other status leaves the screen as it is; a transport failure closes
						// it.
						CallResponse model = ResponseHandler.parseResponse(url, object, status);
						if (model != null) {
							if (model.getStatus() == 1) {
								userInfo = model.getResult(UserInfo.class);
								if (userInfo != null) {
									buttonBar.setVisibility(View.VISIBLE);
									bindUserInfo(userInfo);
								} else {
									showFailAndExit(model.getStatusReson());
								}
							}
						}
					}

					@Override
					public void failure(int code, String msg) {
						super.failure(code, msg);
						finish();
					}
				});

	}

	/**
	 * Waits one second on a Handler created on the calling thread, then toasts the message, or the
	 * stock failure text when it is null or empty, and closes the screen.
	 */
	private void showFailAndExit(final String message) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ToastUtils.show(UserInfoPreviewActivity.this,
						(message == null || TextUtils.isEmpty(message)) ?
								getString(R.string.txt_get_user_info_fail) :
								message
				);
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The parameter shadows the field, and loadUserInfo passes that same object. The imageList
	 * swap must come before notifyDataSetChanged so the grid reads the new list.
	 */
	private void bindUserInfo(UserInfo userInfo) {

		attentionState = userInfo.getAttented();
		imageList = userInfo.getProImgList();

		aQuery4.id(portraitView).image(userInfo.getLogo(), true, true,
				DensityUtils.dipToPx(this, 50), R.drawable.ic_shop, new BitmapAjaxCallback() {
					@Override
					protected void callback(String s, ImageView imageView, Bitmap bitmap, AjaxStatus ajaxStatus) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void failure(int code, String msg) {

					}
				});
		imageAdapter.notifyDataSetChanged();

		shopNameView.setText(userInfo.getShopName());
		setTitle(this.getResources().getString(R.string.txt_user_info_detail_shop));

		regionView.setText(userInfo.getRegion());
		// The region becomes clickable only once a profile is bound, so the txt_region case never
		// runs with the initial empty userInfo.
		regionView.setOnClickListener(this);

		// Visitors who are not logged in get no relationship text; both the title and the value
		// are hidden.
		if (AppContext.getInstance().getLoginUser() != null) {
			relationshipView.setText(userInfo.getRelation());
		} else {
			findViewById(R.id.tv_relationship_title).setVisibility(View.GONE);
			relationshipView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(userInfo.getShopMajor())) {
			shopMajorView.setVisibility(View.VISIBLE);
			shopMajorView.setText(getString(R.string.txt_shop_major, userInfo.getShopMajor()));
		} else {
			shopMajorView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(userInfo.getMarketName())) {
			marketLayout.setVisibility(View.VISIBLE);
			// Shows the market name and address separated by two spaces; an empty market name
			// hides the whole block.
			marketValueView.setText(userInfo.getMarketName() + "  " + userInfo.getMarketAddress());
		} else {
			marketLayout.setVisibility(View.GONE);
		}
		identityTypeView.setText(userInfo.getAllIdentityName());
		updateActionButtons(attentionState);

	}


	/**
	 * Sets the visibility and labels of the action buttons by comparing the viewer's roles with
	 * the profile's. For the viewer's own profile it returns before any change, so the layout
	 * defaults stay.
	 */
	private void updateActionButtons(int attentionState) {
		// A visitor who is not logged in has no own roles
		boolean isLoggedIn = AppContext.getInstance().getLoginUser() != null;
		if (isLoggedIn && AppContext.getInstance().getLoginUser().getUserId() == userInfo.getWeiNo()) {
			return;
		}
		pushOthersButton.setVisibility(View.VISIBLE);
		friendButton.setVisibility(View.VISIBLE);

		// Every viewer flag is false for a visitor who is not logged in, so only the final else
		// branch below can apply to them.
		boolean isLoginUserCommon = isLoggedIn && AppContext.getInstance().getLoginUser().isOnlyCommonUser();
		boolean isLoginUserSupplier = isLoggedIn && AppContext.getInstance().getLoginUser().isSupplier();
		boolean isLoginUserBatchSupplier = isLoggedIn && AppContext.getInstance().getLoginUser().isBatchSupplier();
		boolean isLoginUserFactorySupplier = isLoggedIn && AppContext.getInstance().getLoginUser().isFactorySupplier();
		boolean isLoginUserInBatchPort = isLoggedIn && AppContext.getInstance().getLoginUser().isBatchVerifierPort();
		boolean isLoginUserBatchVerifier = isLoggedIn && AppContext.getInstance().getLoginUser().isBatchVerifier();

		boolean isSupplier = userInfo.isSupplier();
		boolean isBatchSupplier = userInfo.isBatchSupplier();
		boolean isInBatchPort = userInfo.isBatchVerifierPort();
		boolean isBatchVerifier = userInfo.isVerifier();

		// The area row shows only for a batch supplier profile.
		areaLayout.setVisibility(isBatchSupplier ? View.VISIBLE : View.GONE);
		// Example: a logged-in common user who is not a batch supplier views a profile whose
		// isVerifier is true. The first branch shows both apply buttons. Viewing a verifier port
		// instead, the second branch shows only the supplier button.
		if ((isLoginUserCommon && isBatchVerifier || isLoginUserFactorySupplier && isBatchVerifier) && !isLoginUserBatchSupplier) {
			supplierApplyButton.setVisibility(View.VISIBLE);
			batchVerifierApplyView.setVisibility(View.VISIBLE);
		} else if ((isLoginUserCommon && isInBatchPort || isLoginUserFactorySupplier && isInBatchPort) && !isLoginUserBatchSupplier) {
			supplierApplyButton.setVisibility(View.VISIBLE);
			batchVerifierApplyView.setVisibility(View.GONE);
		} else if (isLoginUserSupplier && isBatchVerifier) {
			supplierApplyButton.setVisibility(View.GONE);
			batchVerifierApplyView.setVisibility(View.VISIBLE);
		} else {
			supplierApplyButton.setVisibility(View.GONE);
			batchVerifierApplyView.setVisibility(View.GONE);
		}

		// Hidden unless the profile is in a batch port or has one of the listed supplier or agent
		// roles. When shown, the text follows attentionState, but getIsNature decides the final
		// visibility: 0 shows it, anything else hides it.
		if (!isInBatchPort && !isSupplier && !userInfo.isAgent() && !userInfo.isGrand() && !userInfo.isBrandSupplier() && !userInfo.isPlatformSupplier()) {
			attentionButton.setVisibility(View.GONE);
		} else {
			attentionButton.setText(attentionState == 1 ? R.string.cancel_attention : R.string.attention);
			attentionButton.setVisibility(View.VISIBLE);
			attentionButton.setVisibility(userInfo.getIsNature() == 0 ? View.VISIBLE : View.GONE);
		}

		// The shop row is only ever hidden here, never made visible.
		if (!isSupplier) {
			shopLayout.setVisibility(View.GONE);
		}

		// Checks the ticket rather than the login user to hide the relationship row.
		if(AppContext.getInstance().getTicket() == null){
			relationshipLayout.setVisibility(View.GONE);
		}

		// These two labels are the state that the friend click case reads back.
		if(userInfo.getIsFriend() == 0){
			friendButton.setText("添加为好友");
		}else{
			friendButton.setText("删除好友");
		}
		// Hidden only when isNature, isFriend and attentionState are all 0. Otherwise the label
		// follows denyCircle, and that label is the state the shield click case reads back.
		if(userInfo.getIsNature() == 0 && userInfo.getIsFriend() == 0 && attentionState == 0){
			shieldButton.setVisibility(View.GONE);
		}else{

			shieldButton.setVisibility(View.VISIBLE);
			if(userInfo.getDenyCircle() == 0){
				shieldButton.setText("屏蔽微店圈");
			}else{
				shieldButton.setText("取消屏蔽");
			}
		}

		// This last assignment decides the batch verifier apply button whatever the branches above
		// set. For example, a visitor who is not logged in, viewing a verifier, sees it and is
		// sent to login on click.
		batchVerifierApplyView.setVisibility(isLoginUserBatchVerifier || isLoginUserInBatchPort || !isBatchVerifier ? View.GONE : View.VISIBLE);
	}

	/**
	 * View holder for one grid cell; createHolder fills its image view.
	 */
	class ImageHolder extends ItemListAdapter.Holder {
		ImageView imageView;
	}

	/**
	 * Every grid cell opens the same store, built from userInfo with the shop name as both company
	 * and user name and sent as fastjson text. Request code 2 makes onActivityResult reload the
	 * profile on return.
	 */
	public void goToShop(View view) {
		if (userInfo != null) {
			Intent intent = new Intent(this, StoreActivity.class);
			WeiShop weiShop = new WeiShop();
			weiShop.setCompanyName(userInfo.getShopName());
			weiShop.setUserId(userInfo.getWeiNo());
			weiShop.setUserName(userInfo.getShopName());
			intent.putExtra("weishop", JSON.toJSONString(weiShop));
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Does nothing when userInfo is null or its market id is -1; otherwise opens the market's
	 * supplier list with the id as a String.
	 */
	private void openMarketSuppliers(String marketId) {
		if (userInfo != null && userInfo.getMarketId() != -1) {
			Intent intent = new Intent(this, MoreSuppliersDetailActivity.class);
			intent.putExtra("market_id", marketId);
			startActivity(intent);
		}
	}
}
