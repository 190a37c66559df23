package com.ixnotia.mobile.roles;

import android.widget.ListView;

/** What the roles tests share beyond home.HomeLogin and channel.Chan: their data file, tapping a list row. */
final class Roles {
    static final String DATA = "src/test/resources/roles/data.json";

    private Roles() {
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
