/*
 * Shows one participant's message history in a list, asking a bound IM service for history older
 * than a cutoff time and paging stored messages into the list. The fragment binds the service on
 * attach. Once connected, it fills in the participant's name if only the id is known and calls
 * reloadHistory, which sends the server request and reads a local page. Broadcasts drive the rest:
 * each received history message is stored and counted, and it can pull the cutoff back. Scrolling
 * to the top while idle reads an older local page or sends a new server request, with offset,
 * receivedCount, hasMore and serverHasMore shared by all these paths.
 */
package com.ixnotia.imkit.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.adapter.MessageAdapter2;
import com.ixnotia.imkit.provider.UserInfoListener;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageFragment extends BaseFragment implements ServiceConnection, AbsListView.OnScrollListener {

    /**
     * Argument key under which the caller passes the participant UserInfo as a Parcelable; read in
     * initFindView.
     */
    public static final String PARTICIPANT_KEY = "participant";
    /**
     * JsonPreferences key holding the largest cutoff time sent so far, kept across fragment
     * instances.
     */
    private static final String LAST_TIME_KEY = "LastTimeHistoryMessage";

    private ImControlService imService;
    private UserInfo participant;

    private View infoLayout;
    private TextView promptText;

	private ListView listView;
	private List<com.ixnotia.imlib.model.Message> messages = new ArrayList<com.ixnotia.imlib.model.Message>();
	private UserInfoListener provider;
	private MessageAdapter2 adapter;

    /**
     * Number of local messages already shown, used as the start of the next page; when it is 0,
     * reloadHistory clears the list first.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Cleared by the finish broadcast; once it is false, scrolling to the top no longer triggers a
     * new server request.
     */
    private boolean serverHasMore = true;
    /**
     * True while local storage may hold messages older than those shown; set false when a page
     * comes back empty or null, or when offset reaches receivedCount.
     */
    private boolean hasMore = true;

    private long lastSyncTime = 0;
    /**
     * Cutoff sent with each history request. It starts at creation time and only moves back, to
     * the earliest sent or received time among stored history messages.
     */
    private long latestSentTime = System.currentTimeMillis();
    /**
     * Count of history messages stored during this fragment's life; paging stops once offset
     * reaches it.
     */
    private int receivedCount = 0;

    /**
     * Last values reported by onScroll, read by loadMoreIfNeeded when scrolling stops.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    private int scrollState;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_history_message_list, container, false);
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);
        infoLayout = v.findViewById(R.id.ll_info);
        promptText = (TextView) infoLayout.findViewById(R.id.tv_text);

		// The adapter asks this provider for user data; it returns null until the service is
		// bound.
		this.provider = new UserInfoProvider(getActivity());

		listView = (ListView) v.findViewById(R.id.listView1);
		adapter = new MessageAdapter2(getActivity(), listView, messages, provider);
		listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

		this.participant = null;
		if (null != getArguments()) {
			this.participant = getArguments().getParcelable(
					PARTICIPANT_KEY);
			updateTitle();
		}

        // Each of these actions is handled by one branch of onReceive.
        registerReceiver("com.ixnotia.mobile.action.UPDATE_USER_INFO");
        registerReceiver("com.ixnotia.mobile.action.RECEIVE_HISTORY_MESSAGE");
        registerReceiver("com.ixnotia.mobile.action.FINISH_HISTORY_MESSAGE");
		registerReceiver("com.ixnotia.imlib.action.LOGIN");
        registerReceiver("com.ixnotia.imlib.action.LOGOUT");
	}

    @Override
    protected void initData() {
        super.initData();
        reloadHistory();
        // The delay lets the list lay out the loaded rows before jumping to the last row; with 0
        // rows the requested position is -1.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        }, 100);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unbindService in onDetach; onServiceConnected arrives asynchronously after
        // this.
        getActivity().bindService(new Intent(getActivity(), ImControlService.class),
                this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.imService = ((ImControlService.LocalBinder) iBinder).getService();
        promptText.setText(R.string.prompt_connecting_imserver);
        // The banner stays visible with the connecting text only while the service reports no
        // connection.
        infoLayout.setVisibility(null != imService && imService.isConnected() ? View.GONE : View.VISIBLE);

        if (null != participant) {
            // Only a participant passed with an id but no name is looked up, so the title can show
            // a name instead of the raw id.
            if (!TextUtils.isEmpty(participant.getUserId()) && TextUtils.isEmpty(participant.getName())) {
                UserInfo userInfo = imService.getUserInfo(participant.getUserId());
                if (null != userInfo && null != participant) {
                    if (TextUtils.equals(userInfo.getUserId(), participant.getUserId())) {
                        participant.setName(userInfo.getName());
                        participant.setPortraitUri(userInfo.getPortraitUri());
                        updateTitle();
                    }
                }
            }
        }

        // If initData ran before the connection, its reloadHistory call could only clear the list;
        // this call is the one that sends the request.
        reloadHistory();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // With imService null, loadMoreIfNeeded, reloadHistory, the page loaders and the provider
        // skip their service calls.
        this.imService = null;
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        if ("com.ixnotia.mobile.action.UPDATE_USER_INFO".equals(intent.getAction())) {
            UserInfo userInfo = intent.getParcelableExtra("user_info");
            if (null != userInfo && null != participant) {
                if (TextUtils.equals(userInfo.getUserId(), participant.getUserId())) {
                    participant.setName(userInfo.getName());
                    participant.setPortraitUri(userInfo.getPortraitUri());
                    updateTitle();
                }
            }
            // When update_flag is true, the list reloads from offset 0 (and is cleared first);
            // otherwise the rows are only redrawn with the new user data.
            boolean updateAll = intent.getBooleanExtra("update_flag", false);
            if (updateAll) {
                offset = 0;
                reloadHistory();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.ixnotia.mobile.action.FINISH_HISTORY_MESSAGE".equals(intent.getAction())) {
            // The server has nothing older, so the top-of-list scroll stops requesting more;
            // RESULT_OK tells the calling activity that history was touched.
            serverHasMore = false;
            hideLoading();
            getActivity().setResult(Activity.RESULT_OK);
        } else if ("com.ixnotia.mobile.action.RECEIVE_HISTORY_MESSAGE".equals(intent.getAction())) {
            // msgNum is the batch total and msgNo this message's position; both default to 0 when
            // missing.
            short messageNum = intent.getShortExtra("msgNum", (short) 0);
            short messageNo = intent.getShortExtra("msgNo", (short) 0);
            com.ixnotia.imlib.model.Message message = intent.getParcelableExtra("message");
            if (null != message && null != message.getContent()) {
                // The message is stored before the page reload below, so that reload can include
                // it.
                saveReceivedMessage(message);
                receivedCount ++;
                // The cutoff becomes the minimum of itself, the sent time and the received time:
                // cutoff 1000, sent 900, received 950 gives 900.
                if (message.getSentTime() < latestSentTime) {
                    latestSentTime = message.getSentTime();
                }
                if (message.getReceivedTime() < latestSentTime) {
                    latestSentTime = message.getReceivedTime();
                }
            }
            // Mid-batch, the list refreshes every pageSize messages. With pageSize 20 and msgNum
            // 50, msgNo 20 and 40 refresh, and msgNo 50 also hides the banner. msgNo 0 also
            // matches when msgNum is positive.
            if (messageNo < messageNum) {
                if (messageNo % pageSize == 0) {
                    hasMore = true;
                    loadLatestMessages();
                }
            } else if (messageNo == messageNum) {
                hideLoading();
                hasMore = true;
                loadLatestMessages();
            }
            // Set for every history broadcast, even when the extra held no usable message.
            getActivity().setResult(Activity.RESULT_OK);
        } else if ("com.ixnotia.imlib.action.LOGIN".equals(intent.getAction())) {
            infoLayout.setVisibility(
                    null != imService && imService.isConnected() ? View.GONE : View.VISIBLE);
        } else if ("com.ixnotia.imlib.action.LOGOUT".equals(intent.getAction())) {
            infoLayout.setVisibility(
                    null != imService && imService.isConnected() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;
        loadMoreIfNeeded();
    }

    private void loadMoreIfNeeded() {
        // Acts only when the first row is visible and the list has come to rest.
        if (0 == firstVisibleItem && AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            if (hasMore && null != imService) {
                loadOlderMessages();
            } else if (!hasMore && serverHasMore && null != imService) {
                // Posted to the handler so reloadHistory runs after this scroll callback returns.
                handler.sendEmptyMessage(0);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reloadHistory();
        }
    };

	/**
	 * Sends a server request for history before latestSentTime, then shows the loading banner and
	 * reads the local page at offset. The list is cleared only when offset is 0, and without a
	 * bound service nothing else happens.
	 */
	private void reloadHistory() {
        if (0 == offset) {
            messages.clear();
        }
		if (imService != null) {
            // Loads the stored maximum so the comparison below keeps the largest cutoff across
            // sessions.
            if (JsonPreferences.contains(getActivity(), LAST_TIME_KEY)) {
                lastSyncTime = JsonPreferences.getObject(getActivity(), LAST_TIME_KEY, Long.class);
            }
            imService.requestHistory(participant.getUserId(), 0, latestSentTime);
            Log.i(getClass().getSimpleName(), String.format("getHistoryMessage(\"%s\",%d,%d)",
                    participant.getUserId(), 0, latestSentTime));
            // The stored value only grows: with 5000 stored and a cutoff of 4000, 5000 is kept.
            if (latestSentTime > lastSyncTime) {
                lastSyncTime = latestSentTime;
                JsonPreferences.putObject(getActivity(), LAST_TIME_KEY, lastSyncTime);
            }
            showLoading();
            loadOlderMessages();
		}
	}

    /**
     * Each message of the page is inserted at index 0, which reverses the page's order and places
     * it above the rows already shown.
     */
    private void loadOlderMessages() {
        if (null != imService && null != participant) {
            List<com.ixnotia.imlib.model.Message> messages = imService.getMessagesPage(
                    participant.getUserId(), true, offset, pageSize);
            // Example: with receivedCount 30 and offset 20, a page of 10 brings offset to 30 and
            // sets hasMore to false.
            hasMore = null != messages && messages.size() > 0;
            if (null != messages) {
                offset += messages.size();
                if (offset >= receivedCount) {
                    hasMore = false;
                }
                for (com.ixnotia.imlib.model.Message message : messages) {
                    this.messages.add(0, message);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the list from position 0, reading max(offset, pageSize) rows so rows already shown
     * stay shown: offset 45 reads 45 rows and offset 5 reads 20. Afterwards, offset becomes the
     * number of rows read.
     */
    private void loadLatestMessages() {
        messages.clear();
        if (null != imService && null != participant) {
            List<com.ixnotia.imlib.model.Message> messages = imService.getMessagesPage(participant.getUserId(), true,
                    0, Math.max(offset, pageSize));
            hasMore = null != messages && messages.size() > 0;
            if (null != messages) {
                if (offset < pageSize) {
                    offset = messages.size();
                } else {
                    offset = messages.size();
                }
                if (offset >= receivedCount) {
                    hasMore = false;
                }
                for (com.ixnotia.imlib.model.Message message : messages) {
                    this.messages.add(0, message);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * The title is the sync title plus " - " and the name, or the user id when no name is known;
	 * it is skipped while detached.
	 */
	private void updateTitle() {
        if (null != participant && null != getActivity()) {
            String name = participant.getName();
            String title = getString(R.string.title_activity_sync_message);
            if (TextUtils.isEmpty(name)) {
                name = participant.getUserId();
            }
            title += " - " + name;
            getActivity().setTitle(title);
        }
	}

    /**
     * Adapter's bridge to the service for user lookups; both click callbacks do nothing.
     */
    public class UserInfoProvider implements UserInfoListener {
        protected Context context;

        public UserInfoProvider(Context context) {
            this.context = context;
        }

        @Override
        public UserInfo getCurrentUser() {
            return (null != imService) ? imService.getCurrentUser() : null;
        }

        @Override
        public UserInfo getUserInfo(String userId) {
            return (null != imService) ? imService.getUserInfo(userId) : null;
        }

        @Override
        public void onMessageClick(com.ixnotia.imlib.model.Message message) {

        }

        @Override
        public void onUserClick(String userId) {

        }
    }

    /**
     * Before saving, deletes stored messages with the same conversation type, direction and target
     * in the range sentTime to sentTime+1, so a redelivered history message replaces its earlier
     * copy instead of adding another.
     */
    private void saveReceivedMessage(com.ixnotia.imlib.model.Message message) {
        imService.deleteMessages(message.getConversationType(),
                message.getMessageDirection(),
                message.getTargetId(),
                message.getSentTime(),
                message.getSentTime() + 1);
        imService.saveMessage(message);
    }

    /**
     * The null check covers calls made before initFindView has found the views.
     */
    private void showLoading() {
        if (null != infoLayout) {
            promptText.setText(R.string.prompt_loading_history_message);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (null != infoLayout) {
            infoLayout.setVisibility(View.GONE);
        }
    }
}
