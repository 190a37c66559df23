/*
 * Fetches share content for a logged-in user from the server and hands it to a chosen share
 * channel. Every public share entry point calls fetchShareInfo, which posts param, ticket and
 * type, parses a ShareModel, makes sure its image sits in the AQuery file cache and then calls a
 * ShareModelCallback. share opens SharePopupWindow, while shareQQFriend and shareWeixinFriend go
 * straight to a handler. The handler made for the chosen channel is kept in shareHandler so
 * onActivityResult can route results to it. For shareType 1, the second grid item opens a dialog
 * offering a multi-image timeline share.
 */
package com.ixnotia.mobile.socialshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.AppManager;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.share.ShareModel;
import com.ixnotia.mobile.share.ShareHandler;
import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.share.qq.QQShareHandler;
import com.ixnotia.mobile.share.weixin.WeixinShareHandler;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialShare {
	public static final int MODE_PLAIN = 0;
	public static final int MODE_IMAGE = 1;
	public static final int TYPE_PURCHASE_ORDER = 10;
	public static final int CODE_FOURTEEN = 14;
	public static final int TYPE_DEMAND = 13;
	public static final int CODE_FIFTEEN = 15;
	/**
	 * This is the only type for which a server status of -2 shows the server's own message instead
	 * of the generic failure text.
	 */
	public static final int TYPE_SHARE_PAGE = 16;
	public ShareHandler shareHandler;
	private Activity activity;
	private ShareCallback resultCallback;
	private boolean cancelled = false;
	/**
	 * Cache file of the model's image; shareToTimeline falls back to it when given no other
	 * images.
	 */
	private File imageFile;
	private Dialog dialog;
	private String param;
	private String ticket;
	private int shareType;

	private AlertDialog progressDialog;
	private PopupWindow sharePopup;
	private IUiListener uiListener;
	/**
	 * Cache files and expected count for the multi-image share; it starts once the collected URIs
	 * reach imageCount.
	 */
	private ArrayList<File> imageFiles;
	private int imageCount;

	public SocialShare(Activity activity, String param, String ticket,
			int shareType, ShareCallback resultCallback) {
		this(activity, param, ticket, shareType, resultCallback, null);
	}

	/**
	 * Without a logged-in user this only starts LoginActivity and leaves every field null, so
	 * fetchShareInfo later returns at once.
	 */
	public SocialShare(Activity activity, String param, String ticket,
			int shareType, ShareCallback resultCallback,
			ShareDoneListener onDoneListener) {
		if (AppContext.getInstance().getLoginUser() == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		} else {
			this.param = param;
			this.ticket = ticket;
			this.activity = activity;
			this.shareType = shareType;
			this.resultCallback = resultCallback;
			this.doneListener = onDoneListener;
		}
	}

	public interface ShareDoneListener {
		void callBack();
	}

	public static CallResponse parseResponse(String url, String json,
			AjaxStatus status) {
		// Any 2xx HTTP code is parsed into a CallResponse; anything else, such as 404 or 500,
		// yields null, which the caller treats as failure.
		if (status.getCode() >= 200 && status.getCode() < 300) {
			return JSON.parseObject(json, CallResponse.class);
		} else {
			return null;
		}
	}

	/**
	 * Set only by the six-argument constructor and called once for each response fetchShareInfo
	 * receives, on success and failure alike.
	 */
	private ShareDoneListener doneListener;

	private void fetchShareInfo(Dialog dialog,
			final ShareModelCallback callback) {
		// Without a logged-in user the constructor only opened the login screen.
		if (activity == null) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("param", this.param);
		params.put("tiket", this.ticket);
		params.put("type", this.shareType);
		AQuery aq = new AQuery(activity);
		// AQuery shows the given dialog while the request runs.
		aq = aq.progress(dialog);
		aq.ajax(ApiUrls.GET_SHARE_INFO, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						CallResponse response = parseResponse(url, json, status);
						// Only status 1 counts as success; a null response here stands for a
						// non-2xx HTTP code.
						if (response == null
								|| response.getStatus() != 1) {
							if (response != null && response.getStatus() == -2
									&& shareType == TYPE_SHARE_PAGE) {
								Toast toast = Toast.makeText(activity, response.getStatusReson(), Toast.LENGTH_SHORT);
								toast.show();
								if(doneListener!=null){
									doneListener.callBack();
								}
							} else {
								Toast toast = Toast.makeText(activity, "获取分享信息失败,请稍后再试", Toast.LENGTH_SHORT);
								toast.show();
								if (doneListener != null) {
									doneListener.callBack();
								}
							}
						} else {
							final ShareModel model = JSON.parseObject(
									response.getResult(), ShareModel.class);
							// The image's cache file is looked up first. If it already exists the
							// model is passed on at once; otherwise the image is downloaded into
							// the cache and the model is passed on from the download callback.
							imageFile = AQUtility.getCacheFile(
									AQUtility.getCacheDir(activity),
									model.imageUrl);
							if (imageFile != null && !imageFile.exists()) {
								AQuery aq = new AQuery(activity);
								final ImageView view = new ImageView(activity);
								// With memCache false and fileCache true the image lands in the
								// file cache; the new ImageView serves only as a load target.
								aq.id(view).image(
										model.imageUrl, false, true, 0,
										R.drawable.ic_launcher,
										new BitmapAjaxCallback() {
											// AQuery holds the view only weakly and answers only while it
											// lives, so the callback holds it until the download answers.
											final ImageView held = view;
											@Override
											protected void callback(
													String url,
													ImageView iv,
													Bitmap bm,
													com.androidquery.callback.AjaxStatus status) {
												// The cache file is looked up again so imageUri
												// points at the file just written; status and bm are
												// not checked, so the model is passed on even
												// without a bitmap.
												imageFile = AQUtility
														.getCacheFile(
																AQUtility.getCacheDir(activity),
																model.imageUrl);
												try {
													model.imageUri = Uri
															.fromFile(imageFile);
												} catch (Exception e) {
													e.printStackTrace();
												}
												if (!cancelled) {
													callback.onModelReady(model);
												}
											}
										});
							} else {
								try {
									model.imageUri = Uri.fromFile(imageFile);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!cancelled && callback != null) {
									callback.onModelReady(model);
								}
							}
							// In the download branch this fires as soon as the download starts, so
							// doneListener can run before onModelReady.
							if (doneListener != null) {
								doneListener.callBack();
							}
						}
					}
				});
	}

	/**
	 * 分享到QQ好友
	 */
	public void shareQQFriend(Dialog dialog, final int scene) {
		fetchShareInfo(dialog, new ShareModelCallback() {
			@Override
			public void onModelReady(ShareModel model) {
				try {
					// Always uses the QQ_FRIEND handler class and passes the caller's scene
					// unchanged instead of the channel's own scene.
					Class<? extends ShareHandler> handlerClass = ShareChannel.QQ_FRIEND
							.getHandlerClass();
					// newInstance needs an accessible no-argument constructor; on failure the
					// stack trace is printed and nothing is shared.
					shareHandler = handlerClass.newInstance();
					shareHandler.share(model, activity, scene, resultCallback);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 分享到微信好友或微信朋友圈
	 */
	public void shareWeixinFriend(Dialog dialog, final int scene) {
		fetchShareInfo(dialog, new ShareModelCallback() {
			@Override
			public void onModelReady(ShareModel model) {
				try {
					// WEIXIN_FRIEND's handler serves both targets: WeixinShareHandler turns scene
					// 0 into a chat share and any other value into a timeline share.
					Class<? extends ShareHandler> handlerClass = ShareChannel.WEIXIN_FRIEND
							.getHandlerClass();
					shareHandler = handlerClass.newInstance();
					shareHandler.share(model, activity, scene, resultCallback);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void share(Dialog dialog) {
		// Kept so the other-share option in the shareType 1 dialog can call share again with the
		// same dialog.
		this.dialog = dialog;
		fetchShareInfo(dialog, new ShareModelCallback() {
			@Override
			public void onModelReady(ShareModel model) {
				showSharePopup(model);
			}
		});
	}

	private interface ShareModelCallback {
		void onModelReady(ShareModel model);
	}

	@SuppressLint("NewApi")
	private void showSharePopup(final ShareModel model) {
		// The popup is built once and reused while it is open. The dismiss listener clears it, so
		// the next share builds a fresh popup bound to the new model.
		if (sharePopup == null) {
			sharePopup = new SharePopupWindow(activity,
					new SharePopupWindow.OnShareItemListener() {
						@Override
						public void onItemSelected(final int position) {
							// Positions follow ShareChannel order: with six channels, 4 is COPY, 5
							// is CLOSE and 0 to 3 are share targets; the popup closes itself after
							// any tap.
							if (position == ShareChannel.values().length - 2) {
								copyToClipboard(model.shareUrl);
							} else if (position == ShareChannel.values().length - 1) {
								sharePopup.dismiss();
								sharePopup = null;
							} else {
								try {

									// Position 1 is WEIXIN_FRIEND_CIRCLE; with shareType 1 it
									// opens a dialog to pick the multi-image share, the plain
									// share or a fresh share sheet.
									if (1 == position&&1==shareType) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												activity, R.style.Theme_Transparent);
										LayoutInflater inflater = LayoutInflater
												.from(activity);
										View dialog = inflater.inflate(
												R.layout.custom_dialog_circle, null);
										dialog.findViewById(R.id.iv_close_dialog)
												.setOnClickListener(
														new View.OnClickListener() {

															@Override
															public void onClick(View v) {

																// progressDialog refers to this dialog, since
																// builder.show assigns it below.
																progressDialog.dismiss();
															}
														});
										dialog.findViewById(R.id.rl_nine_image_share)
												.setOnClickListener(
														new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																// The caption is the content followed directly by
																// the URL, with no separator.
																downloadImages(model.content
																		+ model.shareUrl);
															}
														});
										dialog.findViewById(R.id.rl_ordinary_share)
												.setOnClickListener(
														new View.OnClickListener() {

															@Override
															public void onClick(View v) {
																try {
																	// Same path as a plain grid tap: the channel's own
																	// handler and scene.
																	Class<? extends ShareHandler> handlerClass = ShareChannel
																			.values()[position]
																			.getHandlerClass();
																	shareHandler = handlerClass
																			.newInstance();
																	shareHandler
																			.share(model,
																					activity,
																					ShareChannel
																							.values()[position]
																							.getScene(),
																					resultCallback);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														});
										dialog.findViewById(R.id.tv_else_share)
												.setOnClickListener(
														new View.OnClickListener() {
	
															@Override
															public void onClick(View v) {
																// share fetches the info from the server again and
																// shows a new popup.
																progressDialog.dismiss();
																share(SocialShare.this.dialog);
															}
														});
										builder.setView(dialog);
										// downloadImages later retitles this same dialog and shows
										// it as the download indicator.
										progressDialog = builder.show();
									}else{
										// Every other share position uses its channel's handler
										// and scene; for example, QQ_ZONE passes scene 1 to
										// QQShareHandler.
										Class<? extends ShareHandler> handlerClass = ShareChannel
												.values()[position].getHandlerClass();
										shareHandler = handlerClass.newInstance();
										shareHandler.share(model, activity,
												ShareChannel.values()[position].getScene(),
												resultCallback);
									}
								} catch (InstantiationException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								}
							}
						}
					});
			sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					sharePopup = null;
				}
			});
		}
		// Anchored at bottom centre to the decor view of the top activity from AppManager.
		sharePopup.showAtLocation(
				AppManager.getInstance().getTopActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Declaration order matters: grid positions and the position checks in showSharePopup index
	 * values() directly.
	 */
	public enum ShareChannel {
		WEIXIN_FRIEND("微信好友", R.drawable.logo_new_wechat, 0, WeixinShareHandler.class), WEIXIN_FRIEND_CIRCLE(
				"朋友圈", R.drawable.logo_new_wechatmoments, 1, WeixinShareHandler.class),

		QQ_FRIEND(
				"QQ", R.drawable.logo_new_qq, 0, QQShareHandler.class), QQ_ZONE("QQ空间", R.drawable.logo_new_qzone,
				1, QQShareHandler.class),

		/**
		 * COPY and CLOSE have no handler class; showSharePopup handles their positions before any
		 * handler lookup.
		 */
		COPY("复制", R.drawable.logo_new_copy, 0, null), CLOSE("关闭", R.drawable.logo_new_close, 0, null);
		private String label;
		private int iconRes;
		/**
		 * 0 for the friend targets and 1 for the circle and zone variants.
		 */
		private int scene;
		private Class<? extends ShareHandler> handlerClass;

		ShareChannel(String label, int iconRes, int scene,
				Class<? extends ShareHandler> handlerClass) {
			this.label = label;
			this.iconRes = iconRes;
			this.scene = scene;
			this.handlerClass = handlerClass;
		}

		public String getLabel() {
			return this.label;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getScene() {
			return scene;
		}

		public Class<? extends ShareHandler> getHandlerClass() {
			return handlerClass;
		}
	}

	/**
	 * Downloads all product images into the AQuery cache and opens the WeChat timeline share once
	 * every file has a URI. Each image is either already cached and added at once or downloaded
	 * and added from its callback. The shared uris list only grows, so its size reaches imageCount
	 * at most once, and that moment triggers shareToTimeline.
	 */
	private void downloadImages(final String description) {
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		Map<String, Object> params = new HashMap<String, Object>();
		// The product id comes from the pid field of the param JSON.
		params.put("productId", ((JSONObject) JSON.parse(param)).getInteger("pid").intValue());
		params.put("tiket", ticket);
		// Reuses the choice dialog from showSharePopup as the progress indicator, so that dialog
		// must already exist.
		progressDialog.setTitle("正在下载图片...");
		progressDialog.show();
		AQUtil.RequestInfo request = new AQUtil.RequestInfo(
				ApiUrls.GET_PRODUCT_IMAGES, params);
		AQUtil.requestList(new AQuery(activity), request, String.class,
				new AQUtil.ListCallback<String>() {
					@Override
					public void onSuccess(List<String> list,
							PagingInfo pagingInfo) {
						// A null or empty list ends the request without further action.
						if (list != null && list.size() > 0) {
							imageFiles = new ArrayList<File>();
							imageCount = list.size();
							for (int i = 0; i < imageCount; i++) {
								final String imageUrl = list.get(i);
								// Each download callback keeps its own index.
								final int imageIndex = i;
								// The slot is filled now so that imageIndex lines up with the set
								// call in the download callback.
								imageFiles.add(AQUtility.getCacheFile(
										AQUtility.getCacheDir(activity),
										imageUrl));
								if (imageFiles.get(imageIndex) != null
										&& !imageFiles.get(imageIndex).exists()) {
									AQuery aq = new AQuery(activity);
									final ImageView view = new ImageView(activity);
									aq.id(view).image(
											imageUrl, false, true, 0,
											R.drawable.ic_launcher,
											new BitmapAjaxCallback() {
												// Held until the download answers, as above.
												final ImageView held = view;
												@Override
												protected void callback(
														String url,
														ImageView iv,
														Bitmap bm,
														com.androidquery.callback.AjaxStatus status) {
													imageFiles
															.set(imageIndex,
																	AQUtility
																			.getCacheFile(
																					AQUtility.getCacheDir(activity),
																					url));
													try {
														uris.add(Uri
																.fromFile(imageFiles
																		.get(imageIndex)));
													} catch (Exception e) {
														// On failure this entry is never added to uris, the
														// user sees a toast and the progress dialog closes.
														Toast.makeText(
																activity,
																"下载失败，请重试！",
																Toast.LENGTH_SHORT)
																.show();
														progressDialog
																.dismiss();
														e.printStackTrace();
														return;
													}
													// With three images, whichever URI makes the size 3
													// starts the share; uris follow the order in which
													// files become ready, not list order.
													if (uris.size() == imageCount) {
														progressDialog
																.dismiss();
														shareToTimeline(uris,
																description);
													}
												}
											});
								} else {
									try {
										uris.add(Uri.fromFile(imageFiles
												.get(imageIndex)));
									} catch (Exception e) {
										Toast.makeText(activity, "下载失败，请重试！",
												Toast.LENGTH_SHORT).show();
										progressDialog.dismiss();
										e.printStackTrace();
										// return leaves onSuccess entirely, so later images in the
										// list are not processed.
										return;
									}
									if (uris.size() == imageCount) {
										progressDialog.dismiss();
										shareToTimeline(uris, description);
									}
								}
							}
						}
					}

					@Override
					public void onError(int code, String message) {
						Toast.makeText(activity, "下载失败，请重试！",
								Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				});

	}

	@SuppressLint("NewApi")
	private void copyToClipboard(String url) {
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		// The URL goes on the clipboard as plain text with the label "text".
		ClipData clip = ClipData.newPlainText("text", url);
		clipboard.setPrimaryClip(clip);
		Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
	}

	private void shareToTimeline(ArrayList<Uri> uris, String description) {
		// An empty list gets the single image file cached by the last fetchShareInfo.
		if (uris == null || uris.size() == 0) {
			uris.add(Uri.fromFile(imageFile));
		}
		Intent intent = new Intent();
		// Explicitly targets WeChat's timeline share activity and passes every image URI as
		// EXTRA_STREAM.
		ComponentName comp = new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		intent.putExtra("Kdescription", description);

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// startActivity throws ActivityNotFoundException when that component is not installed.
		activity.startActivity(intent);
	}

	/**
	 * 处理页面返回
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the handler from the most recent channel share receives the result; before any
		// share the result is reported as unhandled.
		if (shareHandler != null) {
			return shareHandler.handleResult(requestCode, resultCode, data);
		} else {
			return false;
		}
	}
}
