package com.ixnotia.mobile.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** Finds what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** The first ListView under root, or null. */
    static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible TextView under root whose text equals the given text, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the view's screen until the view is on it (as moving the focus to it does), then checks it shows whole in the window. */
    public static void scrollOnScreen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int window = view.getRootView().getHeight();
        assertTrue("y=" + at[1] + " h=" + view.getHeight() + " in a window " + window + " high",
                view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= window);
    }
}
