/*
 * A menu screen whose buttons open settings, the conversation list, a conversation or a message
 * sync screen; each listener is attached in initFindView. The conversation and sync buttons first
 * ask for a user id in a dialog. The typed id is wrapped in a UserInfo with no name or portrait
 * and passed under the "participant" extra. Logout only finishes the host activity.
 */
package com.ixnotia.imkit.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixnotia.imkit.R;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imkit.ui.ConversationListActivity;
import com.ixnotia.imkit.ui.SettingsActivity;
import com.ixnotia.imkit.ui.SyncMessageActivity;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.mobile.BaseFragment;

public class MoreFragment extends BaseFragment {
    private View settingsButton;
    private View inputConversationButton;
    private View conversationListButton;
    private View addFriendButton;
    private View syncMessageButton;
    private View logoutButton;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    protected void initFindView(View v) {
        super.initFindView(v);

        settingsButton = v.findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        inputConversationButton = v.findViewById(R.id.btn_conversation);
        inputConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entered text is passed exactly as typed, including an empty string.
                showInputDialog(R.string.input_userid, new OnInputListener() {
                    @Override
                    public void onInput(EditText editText) {
                        openConversation(editText.getText().toString());
                    }
                });
            }
        });

        conversationListButton = v.findViewById(R.id.btn_conversation_list);
        conversationListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConversationList();
            }
        });

        addFriendButton = v.findViewById(R.id.btn_add_friend);
        addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, pressing OK in this dialog only closes it.
                showInputDialog(R.string.input_userid, null);
            }
        });

        syncMessageButton = v.findViewById(R.id.btn_sync_message);
        syncMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(R.string.input_userid, new OnInputListener() {
                    @Override
                    public void onInput(EditText editText) {
                        openSyncMessage(editText.getText().toString());
                    }
                });
            }
        });

        logoutButton = v.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity is the only thing logout does here.
                getActivity().finish();
            }
        });
    }

    /**
     * Receives the dialog's EditText; called only when OK is pressed.
     */
    public interface OnInputListener {
        void onInput(EditText editText);
    }
    /**
     * Builds a dialog holding a single EditText. OK hands that field to the listener when it is
     * non-null, and Cancel just dismisses the dialog.
     */
    private void showInputDialog(int title, final OnInputListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        builder.setTitle(title);
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onInput(editText);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private void openConversation(String userId) {
        // Only the id is set; the name and portrait are left null for the receiving screen to
        // resolve.
        UserInfo participant = new UserInfo(userId, null, null);
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra("participant", participant);
        startActivity(intent);
    }

    private void openConversationList() {
        Intent conversationListIntent = new Intent(getActivity(),
                ConversationListActivity.class);
        startActivity(conversationListIntent);
    }

    private void openSyncMessage(String userId) {
        // The "participant" key matches HistoryMessageFragment.PARTICIPANT_KEY, which looks up the
        // name when it is given an id with no name.
        UserInfo participant = new UserInfo(userId, null, null);
        Intent intent = new Intent(getActivity(), SyncMessageActivity.class);
        intent.putExtra("participant", participant);
        startActivity(intent);
    }
}
