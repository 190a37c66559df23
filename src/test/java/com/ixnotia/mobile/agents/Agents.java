package com.ixnotia.mobile.agents;

import android.app.Activity;

import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.testing.ShopServer;

/** What the agents tests share beyond home.HomeLogin, home.Screens and channel.Chan: waiting for what a screen shows. */
final class Agents {
    static final String DATA = "src/test/resources/agents/data.json";

    private Agents() {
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
