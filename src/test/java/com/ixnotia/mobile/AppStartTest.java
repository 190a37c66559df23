package com.ixnotia.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.imlib.ImRig;
import com.ixnotia.mobile.testing.DeviceTabHost;
import com.ixnotia.mobile.testing.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.okwp.OkwpServer;

/**
 * The program's start: starts the shop API and chat server stand-ins, binds the chat service, launches the launcher activity (or -Dactivity=NAME), lets it run, follows
 * the screens it starts, prints what the last screen shows and saves a picture of it in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceTabHost.class, DeviceTabHost.Spec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    // The shop data file can be swapped with -Dshopdata; the rule gives each test its own
    // ShopServer built from it.
    @Rule
    public ShopServer shop = new ShopServer(System.getProperty("shopdata", "stubs/shopapi/data.json"));
    private OkwpServer chat;

    // Must run before the test body so the IM address is known and the service is bound before any
    // screen starts.
    @Before
    public void startChatServer() throws Exception {
        // Paths resolve against ixnotia.basedir, which defaults to the working directory, so runs
        // from another directory still find the stubs.
        chat = new OkwpServer(new File(System.getProperty("ixnotia.basedir", "."), "stubs/okwp-server/users.json"));
        chat.shop(shop.server);   // the chat server knows every user of the shop's data
        // The port actually used is read back with getPort, so the properties and the bind below
        // have to come after start.
        chat.start(0);
        System.setProperty("ixnotia.im.host", "127.0.0.1");
        System.setProperty("ixnotia.im.port", String.valueOf(chat.getPort()));
        // What the device does when the app binds its chat service (Robolectric does not).
        ImRig.bindService(RuntimeEnvironment.getApplication(), "127.0.0.1", chat.getPort());
    }

    // Stops the chat server after each test so the next test's server gets a fresh port and user
    // state.
    @After
    public void stopChatServer() {
        chat.stop();
    }

    @Test
    public void startShowsAScreen() throws Exception {
        String name = System.getProperty("activity", "com.ixnotia.mobile.ui.SplashActivity");
        // Seconds of simulated main-looper time per screen, default 5, taken from -Dseconds.
        long seconds = Long.getLong("seconds", 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        Activity activity = null;
        // Follows at most five screens. For example, a splash that starts a main screen that
        // starts nothing gives two hops and ends with intent set to null.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen: " + type.getName());
            // Advances the looper's clock, so delayed posts such as a splash timer fire within
            // this hop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            // Takes only the oldest recorded start, so if a screen starts two activities, only the
            // first is followed.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A start with no component, such as an action-only intent, cannot be built by class
            // name, so the walk stops on the current screen.
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        assertNotNull(activity);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        save(root, activity.getClass().getSimpleName());
    }

    // Skips a view that is not VISIBLE together with its whole subtree, so hidden children never
    // print.
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, indented two spaces per nesting level.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    // Measures and lays out the decor view at exactly 720×1280 before drawing, so the picture has
    // a fixed size whatever the window got.
    private static void save(View root, String name) throws Exception {
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("ixnotia.basedir", "."), "target/screens");
        dir.mkdirs();
        // Named after the activity's simple class name, so a later run overwrites the earlier
        // picture of the same screen.
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
