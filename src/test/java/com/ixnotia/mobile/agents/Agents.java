package com.ixnotia.mobile.agents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.testing.ShopServer;

/** What the agents tests share beyond home.HomeLogin, home.Screens and channel.Chan: waiting for what a screen shows. */
final class Agents {
    static final String DATA = "src/test/resources/agents/data.json";

    private Agents() {
    }

    /** The row, as its list's adapter makes it, that shows this text in a list under root (tapped in its list if tap), or null. */
    static View row(View root, String text, boolean tap) {
        ListView list = root instanceof ListView ? (ListView) root : null;
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.text(row, text) != null) {
                if (tap) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
                return row;
            }
        }
        for (int i = 0; list == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text, tap);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the screen shows all these texts (the app's answer arrived); on timeout says what it shows. */
    static void waitShown(final Activity a, final String... texts) throws Exception {
        try {
            ShopServer.waitFor(() -> {
                String shown = Chan.text(a);
                for (String t : texts) {
                    if (!shown.contains(t)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            throw new AssertionError("screen shows: " + Chan.text(a), e);
        }
    }
}
