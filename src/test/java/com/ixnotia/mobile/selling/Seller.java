package com.ixnotia.mobile.selling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test support: logs in through the app's LoginManager and reads what a screen shows. */
public final class Seller {
    private Seller() {
    }

    /** Logs in with the app's own password login against the shop stand-in; drops the main screen it then starts. */
    public static void login(String phone, String password) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoginUser before = AppContext.getInstance().getLoginUser();
        new LoginManager(host, new AQuery(host), new LoadingDialog(host), null).loginByPassword(phone, password);
        // a user already logged in stays until this login's answer replaces him
        ShopServer.waitFor(() -> AppContext.getInstance().getLoginUser() != before);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main screen the login starts is not under test here
        }
    }

    /** Runs the main looper, letting its clock go on (for layout frames and delayed posts), until the condition holds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Waits until root shows this text; on timeout says what it shows instead. */
    public static TextView waitShown(View root, String text) throws Exception {
        try {
            waitFor(() -> findText(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; shown: " + texts(root)
                    + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        return findText(root, text);
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All shown texts under root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The list adapter of a BaseListFragment (rows as the fragment's own adapter makes them; some
     * generated layouts have no ListView yet to show them).
     */
    public static android.widget.BaseAdapter adapterOf(Object fragment) throws Exception {
        java.lang.reflect.Field field = com.ixnotia.mobile.base.BaseListFragment.class.getDeclaredField("listAdapter");
        field.setAccessible(true);
        return (android.widget.BaseAdapter) field.get(fragment);
    }

    /** The ListView a fragment shows. */
    public static android.widget.ListView listOf(android.support.v4.app.Fragment fragment) {
        return find(fragment.getView(), android.widget.ListView.class);
    }

    /** The first view of this type under root. */
    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragment of this type in the activity's fragment manager (tab pages included). */
    @SuppressWarnings("unchecked")
    public static <F> F fragment(android.support.v4.app.FragmentActivity activity, Class<F> type, int index) {
        int seen = 0;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && seen++ == index) {
                return (F) f;
            }
        }
        return null;
    }

    /** Taps the tab at index of a tabbed screen (TabLayout and ViewPager) and gives its page's view. */
    public static View tab(android.support.v4.app.FragmentActivity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        find(root, android.support.design.widget.TabLayout.class).getTabAt(index).select();
        String tag = "android:switcher:" + find(root, android.support.v4.view.ViewPager.class).getId() + ":" + index;
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** What the list's adapter holds (its data rows, not headers or footers), each read by the given function. */
    public static <T> List<String> rows(android.widget.AdapterView<?> list, Class<T> type, java.util.function.Function<T, String> read) {
        List<String> out = new ArrayList<>();
        android.widget.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (type.isInstance(item)) {
                out.add(read.apply(type.cast(item)));
            }
        }
        return out;
    }

    /** Checks that a finger can reach the view: it is shown whole inside its window, with a width and a height. */
    public static View onScreen(View view) {
        shadowOf(android.os.Looper.getMainLooper()).idle(); // a dialog just shown is laid out
        android.graphics.Rect seen = new android.graphics.Rect();
        boolean whole = view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
        org.junit.Assert.assertTrue(view.getWidth() + "x" + view.getHeight() + " seen " + seen + ": " + texts(view), whole);
        return view;
    }

    /** The row view (an item of a list) that holds the given view. */
    public static View rowOf(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
