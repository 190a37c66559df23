/*
 * Conversation screen with sharing actions. Menu items and activity results start ShareInfoTask,
 * which posts the session token, a type and a parameter to the share endpoint and turns the reply
 * into a RichContentMessage, while image messages are uploaded by UploadImageTask before sending.
 * Other menu actions, user clicks and message clicks go to ImClientManager.executeTask with
 * ProgressCallback, which keeps one shared progress dialog while tasks are pending and forwards
 * each step to the message sender. Both tasks report to their callback with prepare first, then
 * optional progress, then onSuccess, passing null on failure.
 */
package com.ixnotia.im.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.im.config.ServerConfig;
import com.ixnotia.im.utils.BitmapLoader;
import com.ixnotia.im.utils.ImClientApi;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.im.utils.ProgressFormPart;
import com.ixnotia.imkit.adapter.ResultCallback;
import com.ixnotia.imkit.fragment.ConversationFragment;
import com.ixnotia.imkit.fragment.FunctionFragment;
import com.ixnotia.imkit.provider.MessageActionListener;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.mobile.utils.FileCacheUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ShareFragment extends ConversationFragment {
	/**
	 * Assigned in initFindView and then used without a null check by the click and menu handlers.
	 */
	private ImClientManager apiClient = null;
	private ProgressCallback progressCallback = new ProgressCallback();
	private ProgressDialog progressDialog = null;
	/**
	 * Names of ProgressCallback tasks that have started but not finished; the dialog hides only
	 * when this list becomes empty.
	 */
	private List<String> pendingRequests = new ArrayList<String>();
	/**
	 * Set to this instance in onAttach and never cleared, so the click checks pass once the
	 * fragment has been attached.
	 */
	private ShareFragment activeFragment = null;

	/**
	 * Listener handed to ImClientManager.executeTask; it keeps the progress dialog in step with
	 * pendingRequests and forwards every event to getMessageSender().
	 */
	class ProgressCallback implements ImClientApi.TaskListener {

		@Override
		public void onStart(String task, Object... ctx) {
			pendingRequests.add(task);
			if (progressDialog != null) {
				progressDialog.show();
			} else {
				// The first task creates the dialog, and later tasks reuse it with show(), so the
				// fragment holds one dialog at most.
				progressDialog = ProgressDialog.show(getActivity(),
						getActivity().getTitle(), "正在获取数据……");
			}
			getMessageSender().prepare(task, ctx);
		}

		@Override
		public void onProgress(Object ctx, int progress) {
			getMessageSender().onProgress(ctx, progress);
		}

		@Override
		public void onFinish(Object ctx, Object data) {
			// List.remove matches by equals, so ctx must equal the task name added in onStart for
			// the count to drop; two starts of the same name followed by one finish leave one
			// entry, and the dialog stays up.
			pendingRequests.remove(ctx);
			if (progressDialog != null && pendingRequests.size() == 0) {
				progressDialog.hide();
			}
			getMessageSender().onSuccess(ctx, data);
		}
	}

	/**
	 * Uploads the image behind uri and reports to adapter under UPLOAD_ACTION: prepare on the UI
	 * thread, percentage progress, then onSuccess with the remote URL or null.
	 */
	public class UploadImageTask extends AsyncTask<String, Integer, JSONObject> {

		public static final String UPLOAD_ACTION = "upload_image";
		private HttpClient httpClient;
		private Context context;
		private HttpContext httpContext;
		private ResultCallback adapter = null;
		private HttpPost httpPost;
		private byte[] imageBytes;
		private Message message;
		private Uri uri;
		/**
		 * Total size of the multipart body. It is set before the request runs, so the progress
		 * listener divides by the full length.
		 */
		private long contentLength;
		private String uploadDir;
		private File uploadFile;

		public UploadImageTask(Context context, Message message, Uri uri,
				ResultCallback listener) {
			this.context = context;
			this.message = message;
			this.uri = uri;
			this.adapter = listener;
		}

		@Override
		protected void onPreExecute() {
			adapter.prepare(UPLOAD_ACTION, message, uri);
		}

		@Override
		protected JSONObject doInBackground(String... strings) {
			JSONObject object = null;
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Bitmap bm = null;
				// file: URIs are decoded from their path, and any other scheme is read through the
				// ContentResolver, whose stream is closed even if decoding fails.
				if ("file".equalsIgnoreCase(uri.getScheme())) {
					bm = BitmapLoader.decodeFile(getActivity(), uri.getPath());
				} else {
					InputStream stream = getActivity().getContentResolver()
							.openInputStream(uri);
					try {
						bm = BitmapLoader.decodeStream(getActivity(), stream);
					} finally {
						stream.close();
					}
				}
				// The image is always re-encoded as PNG, which ignores the quality argument, and
				// the bitmap is recycled once its bytes are in baos.
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
				bm.recycle();
				imageBytes = baos.toByteArray();
				httpClient = new DefaultHttpClient();
				httpContext = new BasicHttpContext();
				httpPost = new HttpPost(ServerConfig.uploadImageUrl + "type=4&cate=5");
				ProgressFormPart part = new ProgressFormPart(
						new ProgressFormPart.ProgressListener() {
							@Override
							public void onProgress(long uploaded) {
								// Example: 512 of 2048 bytes gives 512/2048*100 = 25, which is
								// published to onProgressUpdate.
								publishProgress(new Integer[]{(int) ((float)uploaded / (float) contentLength * 100)});
							}
						});

				uploadDir = FileCacheUtil.getStorageRoot(context)+"imupload/";
				FileCacheUtil.createDir(context,"imupload");
				File file = null;
				FileOutputStream fos=null;
				BufferedOutputStream bos=null;
				try {
					File dir = new File(uploadDir);
					if (!dir.exists()) {// 判断文件目录是否存在
						dir.mkdirs();
					}
					// The bytes go to a temp file under imupload because FileBody sends from a
					// file; handleResult deletes that file afterwards.
					file = uploadFile = File.createTempFile("upload_img_im", null, dir);
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					bos.write(imageBytes);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				// The file is sent as the multipart field named file, with a fixed file name and a
				// generic binary content type.
				part.addPart("file", new FileBody(file, ContentType.DEFAULT_BINARY, "upload_img_im"));
				contentLength = part.getContentLength();
				httpPost.setEntity(part);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				HttpEntity entity = response.getEntity();

				String strResult = EntityUtils.toString(entity);
				object = JSONObject.parseObject(strResult);
			} catch (Exception e) {
				// Any failure, from decoding through to parsing the reply, leaves object null, and
				// handleResult treats that as a failed upload.
				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			adapter.onProgress(UPLOAD_ACTION, progress[0]);
		}

		@Override
		protected void onPostExecute(JSONObject object) {
			handleResult(object);
		}

		protected void handleResult(JSONObject object) {
			// The temp file is deleted first, whatever the outcome.
			if (uploadFile != null) uploadFile.delete();
			if (object != null && message.getContent() instanceof ImageMessage) {
				ImageMessage im = (ImageMessage) message.getContent();
				String Statu = object.getString("Statu");
				// A Statu of 1 means success. The big image URL in BaseModle.ImgBig becomes the
				// message's remote URI when non-empty and is passed to onSuccess even when empty.
				if ("1".equals(Statu)) {
					JSONObject json = object.getJSONObject("BaseModle");
					String imageUrl = json.getString("ImgBig");
					if (!TextUtils.isEmpty(imageUrl))
						im.setRemoteUri(Uri.parse(imageUrl));
					adapter.onSuccess(UPLOAD_ACTION, imageUrl);
					return;
				} else {
					String reason = object.getString("StatusReson");
					// isAdded guards getActivity, which returns null once the fragment is no
					// longer attached to its activity.
					if (!TextUtils.isEmpty(reason) && isAdded()) {
						Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			// Reached for a null reply, a non-image message or a status other than 1: the message
			// is marked FAILED, and the callback still gets onSuccess with null, so each upload
			// ends with one onSuccess call.
			message.setSentStatus(Message.SentStatus.FAILED);
			adapter.onSuccess(UPLOAD_ACTION, null);
		}
	}

	/**
	 * Fetches share data for one action. It announces action, type and param through prepare, then
	 * hands the sender either a RichContentMessage or null.
	 */
	public class ShareInfoTask extends AsyncTask<String, Void, JSONObject> {

		private String action;
		private int type;
		private String param;
		private Context context;

		public ShareInfoTask(Context context, String action, int type,
				String param) {
			this.context = context;
			this.action = action;
			this.type = type;
			this.param = param;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getMessageSender().prepare(action, type, param);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			return requestInfo(params);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			handleResult(jsonObject);
		}

		protected void handleResult(JSONObject jsonObject) {
			RichContentMessage rcm = null;
			if (jsonObject != null) {
				String Statu = jsonObject.getString("Statu");
				// On success the rich message is built from title, content, imageUrl and shareUrl.
				// Otherwise the reason is shown as a toast if the fragment is still added, and rcm
				// stays null.
				if ("1".equals(Statu)) {
					JSONObject object = jsonObject.getJSONObject("BaseModle");
					String content = object.getString("content");
					String imageUrl = object.getString("imageUrl");
					String shareUrl = object.getString("shareUrl");
					String title = object.getString("title");
					rcm = RichContentMessage.obtain(title,  content, imageUrl,
							shareUrl);
				} else {
					String reason = jsonObject.getString("StatusReson");
					if (!TextUtils.isEmpty(reason) && isAdded())
						Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT)
								.show();
				}
			}
			getMessageSender().onSuccess(action, rcm);
		}

		protected JSONObject requestInfo(String... strings) {
			JSONObject object = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				HttpPost post = new HttpPost(ServerConfig.shareUrl);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The form carries the session token from imService under the key tiket, plus type
				// and param.
				params.add(new BasicNameValuePair("tiket", imService
						.getSessionToken()));
				params.add(new BasicNameValuePair("type", String.valueOf(type)));
				params.add(new BasicNameValuePair("param", param));
				post.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse response = client.execute(post, httpContext);
				HttpEntity entity = response.getEntity();
				String strResult = EntityUtils.toString(entity);
				object = JSONObject.parseObject(strResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

	}

	/**
	 * Message provider that uploads images for image messages and passes user and message clicks
	 * to apiClient, together with this fragment and progressCallback.
	 */
	class ActionListener extends MessageProviderImpl {

		public ActionListener(Context context) {
			super(context);
		}

		@Override
		public void updateImageMessage(Message message, Uri uri,
									   ResultCallback adapter) {
			// The upload is started only while the fragment is added, because UploadImageTask
			// reads getActivity() for decoding and toasts.
			if (isAdded()) {
				new UploadImageTask(context, message, uri, adapter)
						.execute(new String[] {});
			}
		}

		@Override
		public void onUserClick(String friendId) {
			if (ShareFragment.this == activeFragment)
				apiClient.executeTask(PREVIEW_USER_INFO,
						progressCallback, context, ShareFragment.this, friendId);
		}

		@Override
		public void onMessageClick(Message message) {
			if (ShareFragment.this == activeFragment)
				apiClient.executeTask(OPEN_MESSAGE, progressCallback, context,
						ShareFragment.this, message);
		}

	}

	/**
	 * Request codes that onActivityResult matches to turn a returned selection into a
	 * ShareInfoTask.
	 */
	public static final int REQUEST_COLLECTION = 0x1001;
	public static final int REQUEST_SHARE_PAGE = 0x1002;
	public static final String PREVIEW_USER_INFO = "preview_user_info";
	public static final String OPEN_MESSAGE = "open_message";
	public static final String DATA_TICKET = "data_tiket";
	public static final String DATA_TYPE = "data_type";
	public static final String DATA_PARAM = "data_param";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activeFragment = this;
		Log.i(this.getClass().getSimpleName(), "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(this.getClass().getSimpleName(), "onDetach");
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		apiClient = ImClientManager.getInstance(getActivity());
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		super.onServiceConnected(name, service);
	}

	/**
	 * my_store shares type 0 with the current user's id, and this_product shares type 1 with the
	 * item description. The five listed actions run as ImClientManager tasks, and anything else
	 * falls back to the base class. Each case is posted to handler instead of running inline.
	 */
	@Override
	public void handleActionEvent(final FunctionFragment.MenuItem item) {
		if ("my_store".equals(item.getAction())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					new ShareInfoTask(getActivity(), item.getAction(), 0,  messageProvider
							.getCurrentUser().getUserId()).execute(new String[] {});
				}
			});
		} else if ("this_product".equals(item.getAction())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					new ShareInfoTask(getActivity(), item.getAction(), 1, item.getDescription()).execute(new String[] {});
				}
			});
		} else if ("my_collection".equals(item.getAction())
				|| "my_order".equals(item.getAction())
				|| "my_card".equals(item.getAction())
				|| "my_location".equals(item.getAction())
				|| "share_page".equals(item.getAction())) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					apiClient.executeTask(item.getAction(), progressCallback,
							getActivity(), ShareFragment.this);
				}
			});
		} else {
			super.handleActionEvent(item);
		}
	}

	@Override
	public MessageActionListener getMessageProvider() {
		if (messageProvider == null) {
			// Created lazily on the first call; later calls return the same provider.
			messageProvider = new ActionListener(getActivity());
		}
		return messageProvider;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result is read: DATA_TYPE (default 0) and DATA_PARAM start a ShareInfoTask
		// under my_collection or share_page. Other request codes and cancelled results go to the
		// base class.
		if (requestCode == REQUEST_COLLECTION && resultCode == Activity.RESULT_OK) {
			int type = data.getIntExtra(DATA_TYPE, 0);
			String param = data.getStringExtra(DATA_PARAM);
			new ShareInfoTask(getActivity(), "my_collection", type, param).execute(new String[] {});
		} else if (requestCode == REQUEST_SHARE_PAGE && resultCode == Activity.RESULT_OK) {
			int type = data.getIntExtra(DATA_TYPE, 0);
			String param = data.getStringExtra(DATA_PARAM);
			new ShareInfoTask(getActivity(), "share_page", type, param).execute(new String[] {});
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
