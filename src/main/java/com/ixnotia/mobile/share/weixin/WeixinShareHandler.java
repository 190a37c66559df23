/*
 * Sends a web-page share through the WeChat SDK and passes WeChat's reply to a one-shot callback.
 * share builds the SDK client on first use and registers the app id. It then wraps the model's
 * URL, title, description and thumbnail into a message, sends it and stores the callback.
 * handleIntent uses the client that share creates, so share must run on this instance first. The
 * client then calls onResp, and getInstance returns whichever handler last ran share.
 */
package com.ixnotia.mobile.share.weixin;

import android.content.Context;
import android.content.Intent;

import com.ixnotia.mobile.share.ShareModel;
import com.ixnotia.mobile.share.ShareCallback;
import com.ixnotia.mobile.share.ShareHandler;
import com.ixnotia.mobile.share.util.ImageUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShareHandler implements ShareHandler, WXIntentHandler,
		IWXAPIEventHandler {
	private static  WeixinShareHandler instance;
	private IWXAPI api;
	private ShareCallback callback;
	private Context context;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// A reply with no stored callback is dropped, and clearing the callback afterwards gives
		// each stored callback at most one result.
		if (this.callback != null) {
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				callback.onResult(true);
			} else {
				callback.onResult(false);
			}
			this.callback = null;
		}
	}

	@Override
	public boolean handleResult(int requestCode, int resultCode, Intent data) {
		// Always false, so SocialShare.onActivityResult reports the result as unhandled; WeChat
		// replies reach this class through handleIntent and onResp instead.
		return false;
	}

	@Override
	public void share(ShareModel model, Context context, int scene,
			ShareCallback callback) {
		instance=this;
		// Keeps the application context, which outlives the calling activity.
		this.context = context.getApplicationContext();
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this.context,
					"YOUR_WECHAT_APP_ID");
		}
		if (api != null) {
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = model.shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = model.title;
		msg.description = model.content;
		// If loading or encoding the thumbnail throws either of these errors, thumbData stays
		// unset and the share goes on without a thumbnail.
		try {
			msg.thumbData = ImageUtil.toByteArray(ImageUtil.loadBitmap(context,
					model.imageUri), true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id of this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		// Scene 0 goes to a chat session; any other value, such as 1 from WEIXIN_FRIEND_CIRCLE,
		// goes to the timeline.
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		api.sendReq(req);
		this.callback = callback;
	}

	@Override
	public void handleIntent(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		api.handleIntent(intent, this);
	}

	public static WeixinShareHandler getInstance(){
		return instance;
	}
}
