/*
 * Receives push callbacks from the push SDK. Payload messages are posted to a static Handler,
 * whose handleMessage passes them to PushHelper.XiaomiPusher with the application context. Command
 * results become localized log strings, and each result's log text is also posted to the same
 * handler. A successful register command stores the registration id, which getRegistrationId
 * returns.
 */
package com.ixnotia.mobile.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.PushHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    /**
     * Empty until a register command succeeds; it is static so getRegistrationId can read it
     * without a receiver instance.
     */
    private static  String mRegID="";
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads this class.
     */
    private static Handler mMiHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what 2, set by onReceiveMessage, leads to any action here.
            if(msg.what==2){
                MiPushMessage message= (MiPushMessage) msg.obj;
                // Uses the application context because the receiver's context is not carried in
                // the message.
                PushHelper.XiaomiPusher.handleXiaomiMessage(AppContext.getInstance(),message);
            }
        }
    };

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Obtains a pooled Message with what 2 and the push message as obj, so handling moves onto
        // the handler's thread.
        Message msg= Message.obtain(mMiHandler,2,message);
        mMiHandler.sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists give null instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        if ("register".equals(command)) {
            // A result code of 0 counts as success for every command checked here.
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.register_success);
                // On a successful registration, the first command argument is the registration id.
                mRegID=arguments.get(0);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.set_alias_success, cmdArg1);
            } else {
                log = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.unset_alias_success, cmdArg1);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.subscribe_topic_success, cmdArg1);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.unsubscribe_topic_success, cmdArg1);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                log = context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
                Message msg= Message.obtain();
                msg.what=1;
                // arg1 is 0 when both time arguments are equal and 1 otherwise.
                msg.arg1=cmdArg1.equals(cmdArg2)? 0:1;
                mMiHandler.sendMessage(msg);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // For an unrecognized command, the reason from the message is used as the log text.
            log = message.getReason();
        }
        // Every command ends by posting its log text in a message whose what is 0.
        Message msg=Message.obtain();
        msg.obj=log;
        mMiHandler.sendMessage(msg);

    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        // Gives month-day and a 12-hour clock time, with no AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }


    public static String getRegistrationId(){
        return mRegID;
    }


}
