package com.ixnotia.imlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;
import com.ixnotia.imlib.service.ImControlService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import stub.okwp.OkwpServer;

/**
 * What the IM tests start and stop: the OKWP server stand-in on a free loopback port (users from
 * src/test/resources/im/), the app's ImControlService as the screens bind it, and a wait that runs
 * the main looper while the IM threads answer.
 */
public class ImRig {
    public static final String PASSWORD = "123456";
    /** The XMPP users' password on prosody: the shop login's stored (DES) form of 123456, which the app sends. */
    public static final String XMPP_PASSWORD = "72E84C47C8FF3E1B";

    public final Application app = RuntimeEnvironment.getApplication();
    public OkwpServer server;
    public ImControlService service;
    private String password = PASSWORD;

    /** Starts the OKWP stand-in and the IM service pointed at it (host setting: 127.0.0.1). */
    public static ImRig okwp() throws Exception {
        ImRig rig = new ImRig();
        File base = new File(System.getProperty("ixnotia.basedir", "."));
        rig.server = new OkwpServer(new File(base, "src/test/resources/im/users.json"));
        rig.server.start(0);
        System.setProperty("ixnotia.im.host", "127.0.0.1");
        System.setProperty("ixnotia.im.port", String.valueOf(rig.server.getPort()));
        ClientFactory.currentType = ClientFactory.ClientType.OKWP;
        rig.startService("127.0.0.1", rig.server.getPort());
        return rig;
    }

    /** The IM service for an XMPP server on loopback (prosody, see prosody-start.sh). */
    public static ImRig xmpp(int port) {
        ImRig rig = new ImRig();
        ClientFactory.currentType = ClientFactory.ClientType.XMPP;
        rig.password = XMPP_PASSWORD;
        rig.startService("localhost", port);
        return rig;
    }

    /** Port of the prosody that .ci/run started (IM_XMPP_PORT), or -1. */
    public static int xmppPort() {
        String port = System.getenv("IM_XMPP_PORT");
        if (port == null) {
            port = System.getProperty("ixnotia.im.xmppPort");
        }
        return port == null || port.isEmpty() ? -1 : Integer.parseInt(port.trim());
    }

    /**
     * Gives each shop user of the data an account on the prosody of xmppPort() (if any), as the
     * app expects: its id, with the form of its password that the shop login sends (DES, as stored).
     * An id given another password by earlier data of this JVM gets this one (kept in a system property).
     */
    public static void xmppAccounts(com.alibaba.fastjson.JSONArray users) throws Exception {
        for (int i = 0; xmppPort() > 0 && users != null && i < users.size(); i++) {
            String id = users.getJSONObject(i).getString("userId"), pwd = users.getJSONObject(i).getString("pwd");
            String form = id == null || pwd == null ? null : com.ixnotia.mobile.utils.EncryptUtil.encryptDes(pwd, com.ixnotia.mobile.api.ApiKeys.loginSecret);
            String key = "ixnotia.xmpp." + xmppPort() + "." + id, had = System.getProperty(key);
            if (form == null || form.equals(had)) {
                continue;
            }
            org.jivesoftware.smack.ConnectionConfiguration config = new org.jivesoftware.smack.ConnectionConfiguration("localhost", xmppPort());
            config.setSASLAuthenticationEnabled(false);
            org.jivesoftware.smack.XMPPConnection c = new org.jivesoftware.smack.XMPPConnection(config);
            c.connect();
            try {
                if (had != null) {
                    c.login(id, had, "rig");
                    c.getAccountManager().changePassword(form);
                } else {
                    c.getAccountManager().createAccount(id, form);
                }
            } catch (org.jivesoftware.smack.XMPPException taken) {
                // an account of an earlier run
            }
            c.disconnect();
            System.setProperty(key, form);
        }
    }

    private void startService(String host, int port) {
        service = bindService(app, host, port);
    }

    /**
     * The host's part that Robolectric leaves out when the app binds ImControlService: creates the
     * service, binds it with the chat server's address (as ImClientManager.reconnect's intent has
     * it) and hands its binder to every later bindService of the app. Used by the start too.
     */
    public static ImControlService bindService(Application app, String host, int port) {
        // The device id is the OKWP login's device and the XMPP resource.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robo-device");
        ImControlService service = Robolectric.buildService(ImControlService.class).create().get();
        Intent intent = new Intent(app, ImControlService.class);
        intent.putExtra(ImControlService.EXTRA_SERVER_HOST, host);
        intent.putExtra(ImControlService.EXTRA_SERVER_PORT, port);
        IBinder binder = service.onBind(intent);
        // Screens and ImClientManager bind the service; they get this one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImControlService.class), binder);
        return service;
    }

    /** Logs the user in through the service and waits for the service's login broadcast. */
    public ImControlService login(final String userId) throws Exception {
        final boolean[] done = {false};
        BroadcastReceiver loggedIn = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // the user's info rides along only once the service knows it
                done[0] = true;
            }
        };
        app.registerReceiver(loggedIn, new IntentFilter(ImControlService.ACTION_IMLIB_LOGIN));
        service.loginWithPassword(userId, password);
        try {
            waitFor(() -> service.isConnected() && (done[0]
                    || service.getConnectionStatus() == BaseClient.ConnectionStatusListener.ConnectionStatus.LOGINED)
                    && service.getCurrentUser() != null && userId.equals(service.getCurrentUser().getUserId()));
        } catch (AssertionError e) {
            throw new AssertionError("login " + userId + ": connected=" + service.isConnected() + " user="
                    + (service.getCurrentUser() == null ? null : service.getCurrentUser().getUserId())
                    + " status=" + service.getConnectionStatus());
        } finally {
            app.unregisterReceiver(loggedIn);
        }
        // Wait for the service's login task to end, and for the link.
        settle();
        waitFor(service::isConnected);
        return service;
    }

    /** Waits until the service's tasks (logins, logouts, on its one thread) have ended, running the main looper. */
    public void settle() throws Exception {
        // one thread: a task of ours ends after every task queued before it (one taken but not yet started counts nowhere)
        java.util.concurrent.Future<?> ours = tasks().submit(() -> { });
        waitFor(ours::isDone);
    }

    /** The thread pool the service runs its logins and logouts on. */
    public java.util.concurrent.ThreadPoolExecutor tasks() throws Exception {
        java.lang.reflect.Field executor = ImControlService.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (java.util.concurrent.ThreadPoolExecutor) executor.get(service);
    }

    /**
     * Logs the current user out as the app does (its logout broadcast, which also drops the id, password
     * and shop ticket the service signs in again with on a new link) and waits until the connection is down.
     */
    public void logout() throws Exception {
        app.sendBroadcast(new Intent(ImControlService.ACTION_MOBILE_LOGOUT).setPackage(app.getPackageName()));
        waitFor(() -> !service.isConnected());
        settle();
    }

    /** The other side of a chat: logs in as from, sends, waits for the server to store it, logs out. */
    public void sendAs(String from, final String to, MessageContent content) throws Exception {
        login(from);
        final int stored = server.messages().size();
        Message m = Message.obtain(to, Conversation.ConversationType.PRIVATE, content);
        m.setMessageId(service.nextMessageId());
        service.sendMessage(m, to);
        waitFor(() -> server.messages().size() == stored + 1);
        logout();
    }

    public void stop() throws Exception {
        if (service != null && service.isConnected()) {
            logout();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The shop's IM singletons (ImManager, ImClientManager) keep the Application they were made
     * with; each Robolectric test has a new one, so a test drops them before it starts.
     */
    public static void dropSingleton(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (60 s at most, for a loaded machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for the IM service");
    }
}
