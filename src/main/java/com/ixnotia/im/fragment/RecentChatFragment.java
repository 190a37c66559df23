/*
 * Mutes or unmutes a conversation by first running the host task TASK_SET_DO_NOT_DISTURB with the
 * conversation's target id and 1 or 0. The mute is saved locally through the inherited
 * updateNotification only when that task finishes with result 0. The doNotDisturb flag stays true
 * while the task runs.
 */
package com.ixnotia.im.fragment;

import android.app.Activity;
import android.widget.Toast;

import com.ixnotia.im.utils.ImClientApi;
import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.fragment.ConversationListFragment;
import com.ixnotia.imlib.model.Conversation;

/**
 * 主程序“最近聊天”页：IM 会话列表。屏蔽或取消屏蔽某个会话时先通过主程序的
 * "task_set_do_not_disturb" 任务告知服务器，成功后再保存到本地会话。
 */
public class RecentChatFragment extends ConversationListFragment {
    public static final String TASK_SET_DO_NOT_DISTURB = "task_set_do_not_disturb";

    /** 屏蔽设置请求进行中 */
    private boolean doNotDisturb = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 设置聊天界面使用 ShareFragment 和 ShareMenuFragment
        ImClientManager.getInstance(activity);
    }

    /**
     * 屏蔽设置请求进行中时为 true，此时不重新连接 IM 服务。
     */
    public boolean isDoNotDisturb() {
        return doNotDisturb;
    }

    @Override
    protected void updateNotification(final Conversation conversation, final boolean deny) {
        ImClientManager.getInstance(getActivity()).executeTask(TASK_SET_DO_NOT_DISTURB, new ImClientApi.TaskListener() {
            @Override
            public void onStart(String taskId, Object... args) {
                // Set in onStart and cleared in onFinish, so the flag covers exactly the task's
                // run.
                doNotDisturb = true;
            }

            @Override
            public void onProgress(Object task, int progress) {
            }

            @Override
            public void onFinish(Object task, Object result) {
                doNotDisturb = false;
                // The flag is cleared first, even when the fragment is already detached; once
                // detached, getActivity() may be null, so nothing after this touches the UI.
                if (!isAdded()) {
                    return;
                }
                // Only an Integer 0 counts as success; null or any other value, such as 1, shows
                // the failure toast and leaves the local setting unchanged.
                if (Integer.valueOf(0).equals(result)) {
                    RecentChatFragment.super.updateNotification(conversation, deny);
                } else {
                    Toast.makeText(getActivity(), "设置失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, getActivity(), conversation.getTargetId(), deny ? 1 : 0);
    }
}
