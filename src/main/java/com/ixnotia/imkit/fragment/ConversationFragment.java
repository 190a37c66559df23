/*
 * A chat screen for one private conversation. When attached it binds to ImControlService, pages
 * stored messages into a MessageAdapter, and composes text, image and rich-content messages.
 * Sending goes through a MessageActionListener, which defaults to the inner MessageProviderImpl.
 * Broadcasts for incoming, outgoing and updated messages, user info changes, login, logout and
 * connection changes reach onReceive, which filters them to the current participant before
 * touching the adapter. loadedCount is the shared paging offset: each fetched page advances it,
 * and incoming or newly saved sent messages add one. Until onServiceConnected sets imService, most
 * data paths do nothing or yield an empty list.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.adapter.MessageAdapter;
import com.ixnotia.imkit.adapter.ResultCallback;
import com.ixnotia.imkit.fragment.CommonWordFragment.OnWordClickListener;
import com.ixnotia.imkit.fragment.EmojiFragment.OnEmojiClickListener;
import com.ixnotia.imkit.fragment.FunctionFragment.MenuItem;
import com.ixnotia.imkit.provider.MessageActionListener;
import com.ixnotia.imkit.ui.CommonWordActivity;
import com.ixnotia.imkit.ui.SyncMessageActivity;
import com.ixnotia.imkit.util.ImagePicker;
import com.ixnotia.imkit.util.ImagePicker.ImageCallback;
import com.ixnotia.imkit.util.MessageContentRegistry;
import com.ixnotia.imkit.util.ViewUtils;
import com.ixnotia.imkit.widget.SimpleTextWatcher;
import com.ixnotia.imlib.BaseClient.ConnectionStatusListener.ConnectionStatus;
import com.ixnotia.imlib.BaseClient.ConversationListener;
import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Conversation.ConversationType;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.Message.MessageDirection;
import com.ixnotia.imlib.model.Message.SentStatus;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.imlib.service.ImControlService.LocalBinder;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment implements
		ServiceConnection, View.OnClickListener, View.OnTouchListener,
		AbsListView.OnScrollListener, ConversationListener {
	/**
	 * Argument key for the other party's UserInfo parcelable; read in initFindView and passed on
	 * to SyncMessageActivity under the same key.
	 */
	public static final String EXTRA_PARTICIPANT = "participant";
	/**
	 * Every bottom panel (common words, emoji, function) is shown in R.id.bottom under this one
	 * tag, so onActivityResult can find whichever panel is current.
	 */
	public static final String CHILD_FRAGMENT_TAG = "child_fragment";
	/**
	 * Request code for the common-word editor; results with any code other than this and
	 * REQUEST_SYNC_HISTORY are forwarded to imagePicker.
	 */
	private static final int REQUEST_COMMON_WORD = 0x101;
	private static final int REQUEST_SYNC_HISTORY = 0x102;

	/**
	 * Together with currentAnchor, decides whether a panel button press closes the open panel or
	 * opens one.
	 */
	private static enum PanelState {
		OPEN, CLOSE
	};

	// UI控件
	private ImageView commonButton;// 去常用语按钮
	private ImageView emojiButton;
	private ImageView addImageButton;
	protected EditText inputEditText;// 输入文本框
	protected TextView sendButton;// 发送文本按钮
	protected TextView editCommonView;// 编辑常用语
	private FrameLayout bottomContainer;// 底部装载常用语界面的容器
	private View infoView;// 连接无法连接提示
	private TextView progressText;// 连接无法连接提示
	// DATA
	private PanelState panelState = PanelState.CLOSE;// 常用语界面状态
	/**
	 * Button that last toggled a panel; pressing a different button while a panel is open swaps
	 * the panel instead of closing it.
	 */
	private View currentAnchor = null;
	// 当前对话人
	protected UserInfo participant;
	/**
	 * Written by fetchMessages; a null or empty page sets it false, which stops loadHistoryIfAtTop
	 * from fetching again.
	 */
	private boolean hasMoreHistory = true;// 标记历史消息是否加载完
	protected MessageAdapter messageAdapter;// 消息adapter
	protected ListView messageList;// 消息列表
	protected MessageActionListener messageProvider = null;
	protected ResultCallback messageSender = null;
	/**
	 * Last image message handed to the provider for upload; it is only written in this class.
	 */
	protected Message pendingMessage = null;

	protected Activity activity;// 所属activity
	// 消息服务
	protected ImControlService imService;
	/**
	 * Handler() takes the looper of the thread that constructs the fragment; callbacks and action
	 * events are posted through it so they run there.
	 */
	protected Handler handler = new Handler();

	/**
	 * Static, so setFragmentClass changes the action panel for every ConversationFragment created
	 * or toggled afterwards.
	 */
	private static Class<? extends FunctionFragment> fragmentClass = FunctionFragment.class;

	@Override
	protected View getContentView(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		// Inflated with attachToRoot false, so the returned view is the layout root itself rather
		// than viewGroup.
		return layoutInflater.inflate(R.layout.fragment_conversation,
				viewGroup, false);
	}

	/**
	 * Count of messages already taken from the store, used as the offset of the next page: after
	 * two full pages of pageSize 20 it is 40, so the next request starts at 40.
	 */
	protected int loadedCount = 0;
	protected int pageSize = 20;
	protected ImagePicker imagePicker;// 图片选择工具类

	/**
	 * Order matters here: the provider must exist before the adapter that receives it, and the
	 * receivers are registered last because onReceive uses messageAdapter.
	 */
	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		infoView = view.findViewById(R.id.ll_info);
		progressText = (TextView) view.findViewById(R.id.tv_progress_text);
		commonButton = (ImageView) view.findViewById(R.id.common);
		emojiButton = (ImageView) view.findViewById(R.id.iv_emoji_select);
		addImageButton = (ImageView) view.findViewById(R.id.iv_add_image);
		sendButton = (TextView) view.findViewById(R.id.send_msg);
		inputEditText = (EditText) view.findViewById(R.id.et_chat_input);
		editCommonView = (TextView) view.findViewById(R.id.tv_edit_common);
		bottomContainer = (FrameLayout) view.findViewById(R.id.bottom);

		commonButton.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		addImageButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		editCommonView.setOnClickListener(this);
		inputEditText.setOnTouchListener(this);
		inputEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Non-blank text passes index 0 to showOnly (send button), blank text passes 1
				// (add-image button); because of trim, whitespace-only input counts as blank.
				if (!inputEditText.getText().toString().trim().equals("")) {
					ViewUtils.showOnly(0, sendButton, addImageButton);
				} else {
					ViewUtils.showOnly(1, sendButton, addImageButton);
				}
			}
		});

		// 读取参数显示用户名
		participant = null;
		if (getArguments() != null) {
			participant = getArguments().getParcelable(
					EXTRA_PARTICIPANT);
			// updateTitle falls back to the user id when the participant has no name yet;
			// onServiceConnected may fill the name in later.
			updateTitle();
		}

		// 获取消息提供器，无则使用默认实现
		messageProvider = getMessageProvider();
		// 消息Adapter
		messageList = (ListView) view.findViewById(R.id.lv_chat);
		// The adapter gets the provider so it can route clicks, sends and resends back through it.
		messageAdapter = new MessageAdapter(getActivity(), messageList,
				messageProvider);
		messageList.setAdapter(messageAdapter);
		messageList.setOnScrollListener(this);

		// 图片选择工具类
		imagePicker = new ImagePicker(this);
		// Images from either camera or gallery end up in sendImageMessage through this callback.
		imagePicker.setCallback(new ImageCallback() {
			@Override
			public void onImageReady(Uri uri) {
				// 发送图片消息
				sendImageMessage(uri);
			}
		});
		// 注册广播
		registerReceiver("com.ixnotia.mobile.action.INCOMING_MESSAGE"); // 接收消息
		registerReceiver("com.ixnotia.mobile.action.OUTCOMING_MESSAGE");// 发送消息
		registerReceiver("com.ixnotia.mobile.action.UPDATE_MESSAGE");// 更新消息状态
		registerReceiver("com.ixnotia.mobile.action.UPDATE_USER_INFO");// 更新userinfo
		registerReceiver("com.ixnotia.imlib.action.LOGIN");// 登录用户
		registerReceiver("com.ixnotia.imlib.action.LOGOUT");// 注销用户
		registerReceiver("com.ixnotia.imlib.action.CONNECTION_CHANGE");// 网络状态变更
	}

	@Override
	protected void initData() {
		super.initData();
		// 加载历史消息
		refreshMessages();
		// The 100 ms delay lets the list lay out the newly added rows before setSelection jumps to
		// the last one; with no rows the selection index is -1.
		messageList.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 滚动到最后一条
				messageList.setSelection(messageAdapter.getCount() - 1);
			}
		}, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_COMMON_WORD) {
			if (resultCode == Activity.RESULT_OK) {
				// The instanceof check is needed because the same tag may hold the emoji or
				// function panel instead of the common-word panel.
				Fragment fragment = getChildFragmentManager().findFragmentByTag(
						CHILD_FRAGMENT_TAG);
				if (fragment != null && fragment instanceof CommonWordFragment) {
					((CommonWordFragment) fragment).refresh();
				}
			}
		} else if (requestCode == REQUEST_SYNC_HISTORY) {
			// 同步历史消息完毕，重新加载消息
			if (resultCode == Activity.RESULT_OK) {
				// refreshMessages clears the adapter only when loadedCount is 0, so zeroing it
				// first makes this a full reload rather than an extra page added on top.
				hasMoreHistory = true;
				loadedCount = 0;
				refreshMessages();
			}
		} else {
			// Canceled picker results are dropped here and never reach imagePicker.
			if (resultCode == Activity.RESULT_OK) {
				imagePicker.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == inputEditText) {// 如果选择输入
			// Touching the input hides the bottom panel; returning false lets the EditText still
			// handle the touch to place the cursor and raise the keyboard.
			ViewUtils.showOnly(-1, bottomContainer);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common) {// 常用语按钮
			toggleCommonWordPanel(v);
		} else if (id == R.id.iv_emoji_select) { // 表情按钮
			toggleEmojiPanel(v);
		} else if (id == R.id.iv_add_image) {// +号按钮
			toggleActionPanel(v);
		} else if (id == R.id.tv_edit_common) {// 编辑常用语
			openCommonWordPicker();
		} else if (id == R.id.send_msg) {// 发送消息
			// sendTextMessage repeats these checks. Here they also decide whether the input is
			// cleared, so the text stays in the box when sending is refused.
			if (participant != null
					&& !TextUtils.isEmpty(participant.getUserId())) {
				if (messageProvider.getCurrentUser() != null
						&& !TextUtils.isEmpty(messageProvider.getCurrentUser()
								.getUserId())) {
					sendTextMessage(inputEditText.getText().toString());
					inputEditText.setText("");
				} else {
					Toast.makeText(getActivity(), "",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "缺少联系人！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// 绑定服务
		this.activity.bindService(
				new Intent(getActivity(), ImControlService.class), this,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is removed before unbinding, and activity is cleared only after
		// unbindService has used it.
		if (imService != null) {
			imService.removeConversationListener(this);   // a device's unbind calls no onServiceDisconnected
		}
		activity.unbindService(this);
		activity = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast to LocalBinder assumes the service runs in this process and hands out its own
		// instance.
		imService = ((LocalBinder) service).getService();
		imService.addConversationListener(this);
		// 连接状态更新
		if (infoView != null) {
			if (imService != null && imService.isConnected()) {
				infoView.setVisibility(View.GONE);
			} else {
				infoView.setVisibility(View.VISIBLE);
			}
		}
		// 通过获得到userid去获得userinfo
		if (participant != null && !TextUtils.isEmpty(participant.getUserId())
				&& TextUtils.isEmpty(participant.getName())) {
			UserInfo userInfo = imService.getUserInfo(participant.getUserId());
			if (userInfo != null && participant != null
					&& TextUtils.equals(userInfo.getUserId(), participant.getUserId())) {
				participant.setName(userInfo.getName());
				participant.setPortraitUri(userInfo.getPortraitUri());
				updateTitle();
			}
		}
		// 重新装载数据
		refreshMessages();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Both the listener removal and the field reset run before the banner is shown, so later
		// data calls see no service.
		imService.removeConversationListener(this);
		imService = null;
		if (infoView != null) {
			progressText.setText(getString(R.string.prompt_imserver_not_connected));
			infoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConversation(Conversation c) {
		// Mutates the Conversation it receives, zeroing the unread count only for a private
		// conversation whose target is the participant being viewed.
		if (c != null && c.getConversationType() == ConversationType.PRIVATE) {
			if (participant != null
					&& participant.getUserId().equals(c.getTargetId())) {
				c.setUnreadMessageCount(0);
			}
		}
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		if ("com.ixnotia.mobile.action.INCOMING_MESSAGE".equals(intent.getAction())) {
			// Incoming messages are matched by sender. loadedCount grows only when appendMessage
			// reports true, which keeps the paging offset in step with what was added.
			Message m = intent.getParcelableExtra("message");
			if (m != null && participant != null
					&& participant.getUserId().equals(m.getSenderUserId())
					&& messageAdapter.appendMessage(m)) {
				loadedCount++;
			}
		} else if ("com.ixnotia.mobile.action.OUTCOMING_MESSAGE".equals(intent.getAction())) {
			// Outgoing messages are matched by target id and only refreshed, not appended, since
			// the send methods already appended them.
			Message m = intent.getParcelableExtra("message");
			if (m != null && participant != null
					&& participant.getUserId().equals(m.getTargetId())) {
				messageAdapter.refreshMessage(m);
			}
		} else if ("com.ixnotia.mobile.action.UPDATE_MESSAGE".equals(intent.getAction())) {
			boolean updateFlag = intent.getBooleanExtra("update_flag", false);
			if (updateFlag) {
				Message m = intent.getParcelableExtra("message");
				if (m != null && participant != null
						&& participant.getUserId().equals(m.getTargetId())) {
					// After the row is refreshed, handleMessage saves the message and reports its
					// sent status to the adapter's send callback unless it is still SENDING.
					messageAdapter.refreshMessage(m);
					// 更新消息状态
					if (messageProvider != null) {
						messageProvider.handleMessage(m, messageAdapter
								.getSendCallback());
					}
				}
			} else {
				Message m = intent.getParcelableExtra("message");
				if (m != null && participant != null
						&& participant.getUserId().equals(m.getTargetId())) {
					messageAdapter.refreshMessage(m);
					// 更新消息状态
					if (messageProvider != null) {
						messageProvider.handleMessage(m, messageAdapter
								.getSendCallback());
					}
				}
			}

		} else if ("com.ixnotia.mobile.action.UPDATE_USER_INFO".equals(intent.getAction())) {
			UserInfo u = intent.getParcelableExtra("user_info");
			if (u != null && participant != null
					&& TextUtils.equals(u.getUserId(), participant.getUserId())) {
				// The participant object is updated in place, so the title and every row the
				// adapter redraws pick up the new name and portrait.
				participant.setName(u.getName());
				participant.setPortraitUri(u.getPortraitUri());
				updateTitle();
				messageAdapter.notifyDataSetChanged();
			}
		} else if ("com.ixnotia.imlib.action.LOGIN".equals(intent.getAction())) {
			if (infoView != null) {
				if (imService != null && imService.isConnected()) {
					infoView.setVisibility(View.GONE);
				} else {
					progressText.setText(R.string.prompt_imserver_not_connected);
					infoView.setVisibility(View.VISIBLE);
				}
			}
			// After login the message list is refreshed, while LOGOUT below only updates the
			// banner.
			refreshMessages();
		} else if ("com.ixnotia.imlib.action.LOGOUT".equals(intent.getAction())) {
			if (infoView != null) {
				if (imService != null && imService.isConnected()) {
					infoView.setVisibility(View.GONE);
				} else {
					progressText.setText(R.string.prompt_imserver_not_connected);
					infoView.setVisibility(View.VISIBLE);
				}
			}
		} else if ("com.ixnotia.imlib.action.CONNECTION_CHANGE".equals(intent
				.getAction())) {
			if (infoView != null) {
				if (imService != null && imService.isConnected()) {
					infoView.setVisibility(View.GONE);
				} else {
					if (intent.hasExtra("connection_status")) {
						ConnectionStatus status = (ConnectionStatus) intent
								.getSerializableExtra("connection_status");
						// CONNECTING and LOGINING show the connecting text; CONNECTED and LOGINED
						// leave the current text; any other status shows not-connected. The banner
						// is shown in all these cases because the service is not reporting a
						// connection.
						if (status == ConnectionStatus.CONNECTING
								|| status == ConnectionStatus.LOGINING) {
							progressText
									.setText(R.string.prompt_connecting_imserver);
						} else if (status != ConnectionStatus.CONNECTED
								&& status != ConnectionStatus.LOGINED) {
							progressText
									.setText(R.string.prompt_imserver_not_connected);
						}
					} else {
						progressText
								.setText(R.string.prompt_imserver_not_connected);
					}
					infoView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Cached from onScroll so onScrollStateChanged can tell whether the list rests at its top.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private int scrollState;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Every state change, including the start of a drag, collapses the panel and keyboard and
		// resets the common-word button icon.
		this.scrollState = scrollState;
		loadHistoryIfAtTop();
		// 列表滚动的时候隐藏键盘发送内谷的输入框等
		ViewUtils.showOnly(0, inputEditText, editCommonView);
		ViewUtils.showOnly(1, bottomContainer);
		ViewUtils.closeKeyboard(getActivity(), inputEditText);
		panelState = PanelState.CLOSE;
		commonButton.setImageResource(R.drawable.edit_common);
	}

	/**
	 * 滚动到最顶处加载历史消息
	 */
	private void loadHistoryIfAtTop() {
		// All four must hold: first row visible, list at rest, more history expected, service
		// bound. Then the next older page, starting at loadedCount, goes above the current rows.
		if (firstVisibleItem == 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& hasMoreHistory && imService != null) {
			// 可加载历史消息
			List<Message> messages = fetchMessages();
			if (messages != null) {
				messageAdapter.prependMessages(messages);
			}
		}
	}

	/**
	 * 刷新消息
	 */
	private void refreshMessages() {
		// With loadedCount above 0 nothing is cleared and the next older page is added on top.
		// With 20 loaded, a LOGIN broadcast fetches offset 20 rather than reloading.
		if (loadedCount == 0) // 第一次进来
			messageAdapter.clear();
		List<Message> messages = fetchMessages();
		if (messages != null) {
			messageAdapter.prependMessages(messages);
		}
	}

	protected void showPhotoPickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.pick_photo_from);
		// Item 0 of the menu array starts the camera, item 1 the gallery; any other index does
		// nothing.
		builder.setItems(R.array.pick_photo_menu_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							imagePicker.capturePhoto();
						} else if (which == 1) {
							imagePicker.pickFromGallery();
						}
					}
				});
		builder.show();
	}

	/**
	 * 获取消息提供器，未设置时使用默认实现
	 */
	public MessageActionListener getMessageProvider() {
		// Lazily creates the default provider. A subclass can override this method, and
		// initFindView uses whatever it returns.
		if (messageProvider == null) {
			messageProvider = new MessageProviderImpl(getActivity());
		}
		return messageProvider;
	}

	public ResultCallback getMessageSender() {
		// Lazily created on first call and reused afterwards.
		if (messageSender == null) {
			messageSender = new ChatSendCallback();
		}
		return messageSender;
	}

	private void toggleCommonWordPanel(View v) {
		// Same button while open closes the panel and raises the keyboard; otherwise this panel
		// opens, replacing any other one in the same container.
		if (v == currentAnchor && panelState == PanelState.OPEN) {
			// 显示聊天输入框，隐藏底部voice、text和container
			ViewUtils.showOnly(0, inputEditText, editCommonView);
			ViewUtils.showOnly(1, bottomContainer);
			// 显示键盘
			ViewUtils.showKeyboard(getActivity(), inputEditText);
			panelState = PanelState.CLOSE;
			commonButton.setImageResource(R.drawable.edit_common);
		} else {
			// 隐藏键盘
			ViewUtils.hideKeyboard(getActivity(), v);
			// 隐藏voice、text
			ViewUtils.showOnly(1, inputEditText, editCommonView);
			// 显示底部container
			ViewUtils.showOnly(0, bottomContainer);
			// 实例化常用语fragment并装载
			CommonWordFragment cf = (CommonWordFragment) FragmentUtil
					.showFragmentByClass(getActivity(),
							getChildFragmentManager(), R.id.bottom,
							CommonWordFragment.class, new Bundle(),
							CHILD_FRAGMENT_TAG);
			// A tapped common word is sent at once as its own message rather than inserted into
			// the input.
			cf.setOnWordClickListener(new OnWordClickListener() {
				@Override
				public void onWordClick(String word) {
					sendTextMessage(word);
				}
			});
			panelState = PanelState.OPEN;
			// While the common-word panel is open its button shows the keyboard icon, hinting that
			// another tap returns to typing.
			commonButton.setImageResource(R.drawable.rc_message_bar_keyboard);
		}
		currentAnchor = v;
	}

	private void toggleEmojiPanel(View v) {
		if (v == currentAnchor && panelState == PanelState.OPEN) {
			// 显示聊天输入框，隐藏底部voice、text和container
			ViewUtils.showOnly(0, inputEditText, editCommonView);
			ViewUtils.showOnly(1, bottomContainer);
			// 显示键盘
			ViewUtils.showKeyboard(getActivity(), inputEditText);
			panelState = PanelState.CLOSE;

			commonButton.setImageResource(R.drawable.edit_common);
		} else {
			// 隐藏voice、text
			ViewUtils.showOnly(0, inputEditText, editCommonView);
			ViewUtils.showOnly(0, bottomContainer);
			// 隐藏键盘
			ViewUtils.hideKeyboard(getActivity(), v);
			bottomContainer.removeAllViews();
			// 显示底部container
			EmojiFragment cf = (EmojiFragment) FragmentUtil
					.showFragmentByClass(getActivity(),
							getChildFragmentManager(), R.id.bottom,
							EmojiFragment.class, new Bundle(),
							CHILD_FRAGMENT_TAG);
			cf.setListener(new OnEmojiClickListener() {
				@Override
				public void onEmojiClick(String word, int id) {
					// The emoji code is always appended at the end, whatever the cursor position.
					// The whole text is then re-parsed into emoji spans and the cursor moved to
					// the end.
					String text = inputEditText.getText().toString() + word;
					inputEditText.setText(ViewUtils.parseEmoji(getActivity(), text));
					inputEditText
							.setSelection(inputEditText.getText().length());
				}

				@Override
				public void onDeleteClick() {
					deleteLastChar();
				}
			});
			panelState = PanelState.OPEN;
			commonButton.setImageResource(R.drawable.edit_common);

		}
		currentAnchor = v;
	}

	private void deleteLastChar() {
		int startIndex = inputEditText.getSelectionStart();
		String text = inputEditText.getText().toString();
		if (startIndex > 0) {
			// 光标前是表情的结尾时整段删除
			String allText = text.substring(startIndex - 1, startIndex);
			int len = text.lastIndexOf("[", startIndex - 1);
			if ("]".equals(allText) && len >= 0) {
				inputEditText.getText().delete(len, startIndex);
			} else {
				inputEditText.getText().delete(startIndex - 1, startIndex);
			}
		}
	}

	private void toggleActionPanel(View v) {
		if (v == currentAnchor && panelState == PanelState.OPEN) {
			// 显示聊天输入框，隐藏底部voice、text和container
			ViewUtils.showOnly(0, inputEditText, editCommonView);
			ViewUtils.showOnly(1, bottomContainer);
			// 显示键盘
			ViewUtils.showKeyboard(getActivity(), inputEditText);
			panelState = PanelState.CLOSE;
			commonButton.setImageResource(R.drawable.edit_common);
		} else {
			// 隐藏voice、text
			ViewUtils.showOnly(0, inputEditText, editCommonView);
			ViewUtils.showOnly(0, bottomContainer);
			// 隐藏键盘
			ViewUtils.hideKeyboard(getActivity(), v);
			Bundle nbundle = null;
			if (getArguments() != null) {
				// The panel gets a clone of this fragment's arguments, so it sees the participant
				// without sharing the Bundle.
				nbundle = (Bundle) getArguments().clone();
			} else {
				nbundle = new Bundle();
			}
			FunctionFragment cf = (FunctionFragment) FragmentUtil
					.showFragmentByClass(getActivity(),
							getChildFragmentManager(), R.id.bottom,
							fragmentClass, nbundle, CHILD_FRAGMENT_TAG);

			panelState = PanelState.OPEN;
			commonButton.setImageResource(R.drawable.edit_common);
		}
		currentAnchor = v;
	}

	/**
	 * 打开常用语编辑界面
	 */
	private void openCommonWordPicker() {
		Intent intent = new Intent(getActivity(), CommonWordActivity.class);
		startActivityForResult(intent, REQUEST_COMMON_WORD);
	}

	/**
	 * 更新会话名称
	 */
	private void updateTitle() {
		// Needs an attached activity; before attach or after detach the title is left unchanged.
		if (participant != null && getActivity() != null) {
			String title = participant.getName();
			if (TextUtils.isEmpty(title)) {// title为空
				title = participant.getUserId();
			}
			getActivity().setTitle(title);
		}
	}

	/**
	 * 处理Action与点击事件
	 * 
	 * @param item
	 */
	public void handleActionEvent(final MenuItem item) {
		// Posted so the action runs after the current event finishes. PICK_COMMON_WORD passes the
		// common button as anchor, so it behaves exactly like pressing it; unknown actions are
		// ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if ("com.ixnotia.imkit.action.PICK_PHOTO".equals(item.getAction())) {
					showPhotoPickerDialog();
				} else if ("com.ixnotia.imkit.action.PICK_COMMON_WORD".equals(item
						.getAction())) {
					toggleCommonWordPanel(getView()
							.findViewById(R.id.common));
				} else if ("com.ixnotia.imkit.action.SYNC_MESSAGE_HISTORY".equals(item
						.getAction())) {
					openSyncHistory();
				}
			}
		});
	}

	/**
	 * 同步历史消息
	 */
	private void openSyncHistory() {
		// On RESULT_OK, onActivityResult resets the paging and reloads, so synced history shows
		// up.
		Intent i = new Intent(getActivity(), SyncMessageActivity.class);
		i.putExtra(EXTRA_PARTICIPANT, participant);
		startActivityForResult(i, REQUEST_SYNC_HISTORY);
	}

	/**
	 * 分页获取消息
	 * 
	 * @return 本页消息
	 */
	private List<Message> fetchMessages() {
		List<Message> messages = null;
		// Without a service or participant this returns an empty list and leaves hasMoreHistory
		// and loadedCount untouched.
		if (imService != null && participant != null) {
			messages = imService.getMessagesPage(participant.getUserId(), true,
					loadedCount, pageSize);
			// With loadedCount 40 and 15 messages returned, the offset becomes 55 and
			// hasMoreHistory stays true; the next empty page sets it false.
			if (messages == null || messages.size() <= 0) { // 无历史消息
				hasMoreHistory = false;
			} else {
				hasMoreHistory = true;
			}
			if (messages != null) {
				loadedCount += messages.size();
			}
		} else {
			messages = new ArrayList<>();
		}

		return messages;
	}

	/**
	 * 获取所有消息
	 */
	@SuppressWarnings("unused")
	private List<Message> fetchAllMessages() {
		List<Message> messages = null;
		if (imService != null && participant != null) {
			messages = imService.getAllMessages();
			if (messages == null || messages.size() <= 0) { // 无历史消息
				hasMoreHistory = false;
			} else {
				hasMoreHistory = true;
			}
			if (messages != null) {
				loadedCount += messages.size();
			}
		} else {
			messages = new ArrayList<>();
		}

		return messages;
	}

	/**
	 * 发送消息
	 * 
	 * @param text
	 */
	public void sendTextMessage(String text) {
		if (participant != null
				&& !TextUtils.isEmpty(participant.getUserId())) {
			if (messageProvider.getCurrentUser() != null
					&& !TextUtils.isEmpty(messageProvider.getCurrentUser()
							.getUserId())) {
				// The message is built as SENDING, with the received time equal to the sent time
				// and an id from the service. With the default provider a non-null current user
				// means imService is set, which nextMessageId needs.
				TextMessage tm = MessageContentRegistry.createTextMessage(text);
				final Message m = Message.obtain(participant.getUserId(),
						ConversationType.PRIVATE, tm);
				m.setMessageDirection(MessageDirection.SEND);
				m.setSenderUserId(messageProvider.getCurrentUser().getUserId());
				m.setSentTime(System.currentTimeMillis());
				m.setSentStatus(SentStatus.SENDING);
				m.setReceivedTime(m.getSentTime());
				m.setMessageId(imService.nextMessageId());
				// Appended before sending so the user sees it at once; later broadcasts then
				// refresh the same row's status.
				messageAdapter.appendMessage(m);
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 滚动到最后一条
						messageList.setSelection(messageAdapter.getCount() - 1);
					}
				}, 100);
				if (messageProvider != null) {
					// resendMessage both sends and saves, and calls prepare on the callback so the
					// adapter can follow this message's status.
					messageProvider.resendMessage(m,
							messageAdapter.getSendCallback());
				}
			} else {
				Toast.makeText(getActivity(), "已断开服务器连接！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "缺少联系人！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发送图片消息
	 * 
	 * @param uri
	 *            本地文件路径
	 */
	public void sendImageMessage(Uri uri) {
		if (participant != null
				&& !TextUtils.isEmpty(participant.getUserId())) {
			if (messageProvider.getCurrentUser() != null
					&& !TextUtils.isEmpty(messageProvider.getCurrentUser()
							.getUserId())) {
				// The second argument to createImageMessage is null here; only the local uri is
				// supplied.
				ImageMessage im = MessageContentRegistry.createImageMessage(uri, null);
				final Message m = Message.obtain(participant.getUserId(),
						ConversationType.PRIVATE, im);
				m.setMessageDirection(MessageDirection.SEND);
				m.setSenderUserId(messageProvider.getCurrentUser().getUserId());
				m.setSentTime(System.currentTimeMillis());
				m.setSentStatus(SentStatus.SENDING);
				m.setReceivedTime(m.getSentTime());
				m.setMessageId(imService.nextMessageId());
				messageAdapter.appendMessage(m);
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 滚动到最后一条
						messageList.setSelection(messageAdapter.getCount() - 1);
					}
				}, 100);
				if (messageProvider != null) {
					// Unlike text, the image goes through the provider's updateImageMessage with
					// the adapter's upload callback, so delivery depends on that provider.
					pendingMessage = m;
					messageProvider.updateImageMessage(m, uri,
							messageAdapter.getUploadCallback());
				}
			} else {
				Toast.makeText(getActivity(), "已断开服务器连接！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "缺少联系人！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发送图文消息
	 * 
	 * @param title
	 *            标题
	 * @param description
	 *            描述信息
	 * @param imageUri
	 *            图标uri
	 * @param url
	 *            访问的url
	 */
	public void sendRichContentMessage(String title, String description,
			String imageUri, String url) {
		if (participant != null
				&& !TextUtils.isEmpty(participant.getUserId())) {
			if (messageProvider.getCurrentUser() != null
					&& !TextUtils.isEmpty(messageProvider.getCurrentUser()
							.getUserId())) {
				// The rich-content message follows the same build, append and send path as a text
				// message.
				RichContentMessage rcm = MessageContentRegistry.createRichContentMessage(url,
						title, description, imageUri);
				final Message m = Message.obtain(participant.getUserId(),
						ConversationType.PRIVATE, rcm);
				m.setMessageDirection(MessageDirection.SEND);
				m.setSenderUserId(messageProvider.getCurrentUser().getUserId());
				m.setSentTime(System.currentTimeMillis());
				m.setSentStatus(SentStatus.SENDING);
				m.setReceivedTime(m.getSentTime());
				m.setMessageId(imService.nextMessageId());
				messageAdapter.appendMessage(m);
				messageList.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 滚动到最后一条
						messageList.setSelection(messageAdapter.getCount() - 1);
					}
				}, 100);
				if (messageProvider != null) {
					messageProvider.resendMessage(m,
							messageAdapter.getSendCallback());
				}
			} else {
				Toast.makeText(getActivity(), "已断开服务器连接！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "缺少联系人！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Should be called before the action panel is opened, since toggleActionPanel reads the static
	 * field each time.
	 */
	public static void setFragmentClass(
			Class<? extends FunctionFragment> fragmentClass) {
		ConversationFragment.fragmentClass = fragmentClass;
	}

	/**
	 * When onSuccess receives a MessageContent, it builds a new message to the participant and
	 * posts the append and send to the handler's thread, because the result may arrive elsewhere.
	 */
	public class ChatSendCallback implements ResultCallback {
		private Object[] lastArgs;

		@Override
		public void prepare(String cmd, Object... args) {
			// The arguments are only stored; nothing in this class reads them back.
			lastArgs = args;
		}

		@Override
		public void onProgress(Object tag, int progress) {

		}

		@Override
		public void onSuccess(Object source, Object result) {
			if (result instanceof MessageContent) {
				// No message is created while the provider reports no current user.
				if (messageProvider.getCurrentUser() != null) {
					final Message message = Message.obtain(
							participant.getUserId(), ConversationType.PRIVATE,
							(MessageContent) result);
					message.setSenderUserId(messageProvider.getCurrentUser()
							.getUserId());
					message.setSentTime(System.currentTimeMillis());
					message.setSentStatus(SentStatus.SENDING);

					handler.post(new Runnable() {
						@Override
						public void run() {
							messageAdapter.appendMessage(message);
							messageProvider.resendMessage(message,
									messageAdapter.getSendCallback());
						}
					});
				}
			}
		}
	}

	/**
	 * 消息数据源实现
	 * 
	 *
	 */
	public class MessageProviderImpl implements MessageActionListener {
		protected Context context;

		public MessageProviderImpl(Context c) {
			context = c;
		}

		@Override
		public void sendMessage(Message m, String tag, ResultCallback callback) {
		}

		@Override
		public void updateImageMessage(Message m, Uri uri, ResultCallback callback) {
		}

		@Override
		public List<Message> getMessages() {
			return fetchMessages();
		}

		@Override
		public void onUserClick(String userId) {
			// Shows only a toast with the user id; a real provider is expected to supply its own
			// action.
			if (context != null) {
				Toast.makeText(context, "previewUserInfo:" + userId,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onMessageClick(Message m) {
			// Shows only a toast with the message id.
			if (context != null) {
				Toast.makeText(context, "openMessage:" + m.getMessageId(),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void resendMessage(Message message, ResultCallback callback) {
			// 发送消息
			if (imService != null) {
				boolean unsaved = message.getId() == null; // 服务发送时即保存消息，故在发送前判断是否为新消息
				imService.sendMessage(message, message.getTargetId());
				// 保存消息
				if (message.getMessageId() > 0) {
					if (unsaved) {
						// Counting a new message keeps the paging offset past it: with 20 loaded
						// and one sent, the offset is 21, so the next older page starts after the
						// rows already shown.
						loadedCount++;
					}
					imService.saveMessage(message);
				}
			}
			// 更新消息状态
			if (callback != null) {
				// prepare hands the message to the callback so it can match later status reports;
				// with no callback the adapter's send callback is used.
				callback.prepare("sendMessage",
						new Object[] { message });
			} else {
				ResultCallback messageSender = messageAdapter
						.getSendCallback();
				if (messageSender != null) {
					messageSender.prepare(
							"sendMessage",
							new Object[] { message });
				}
			}
		}

		@Override
		public void handleMessage(Message message, ResultCallback callback) {
			if (imService != null && message.getMessageId() > 0) {
				imService.saveMessage(message);
			}
			// A status is reported only once the message has left SENDING. The fallback to the
			// adapter's callback applies only when no callback was given.
			if (callback != null
					&& message.getSentStatus() != SentStatus.SENDING) {
				callback.onSuccess("sendMessage",
						message.getSentStatus());
			} else if (callback == null) {
				ResultCallback messageSender = messageAdapter
						.getSendCallback();
				if (messageSender != null
						&& message.getSentStatus() != SentStatus.SENDING) {
					messageSender.onSuccess("sendMessage",
							message.getSentStatus());
				}
			}
		}

		@Override
		public UserInfo getCurrentUser() {
			// Null while unbound; every send path treats a null user as a lost server connection
			// and shows a toast.
			return imService != null ? imService.getCurrentUser() : null;
		}

		@Override
		public UserInfo getUserInfo(String userId) {
			UserInfo info = null;
			// Returns null while no service is bound.
			if (imService != null) {
				info = imService.getUserInfo(userId);
			}
			return info;
		}
	}
}
