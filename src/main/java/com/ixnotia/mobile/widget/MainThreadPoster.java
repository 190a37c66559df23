/*
 * Runs Runnables later on the thread whose Looper the shared static Handler was bound to when the
 * class was first used. Each call wraps the Runnable in a Message tagged MSG_RUN, and the handler
 * runs it when the message is delivered. post waits DEFAULT_DELAY (16 ms); postDelayed waits the
 * given delay.
 */
package com.ixnotia.mobile.widget;

import android.os.Handler;
import android.os.Message;

public class MainThreadPoster {

    // 0x3E8=1000
    private static final int MSG_RUN = 0x3E8;

    private static final Handler handler = new RunnableHandler();

    public static final int DEFAULT_DELAY = 16;

    private static class RunnableHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN:
                    // A message carrying null is skipped, so posting null does nothing.
                    if (msg.obj != null) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
        }
    }

    private MainThreadPoster() {
        // Throws so that even a reflective call cannot create an instance, since every member is
        // static.
        throw new java.lang.UnsupportedOperationException();
    }

    public static void post(Runnable runnable) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, DEFAULT_DELAY);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Message msg = new Message();
        msg.what = MSG_RUN;
        msg.obj = runnable;
        handler.sendMessageDelayed(msg, delay);
    }
}
