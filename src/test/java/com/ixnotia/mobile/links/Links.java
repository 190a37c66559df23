package com.ixnotia.mobile.links;

import android.view.View;
import android.widget.ListView;

/** Clicks a list row as a tap does (login and shown-text lookup are home.HomeLogin and home.Screens). */
final class Links {
    private Links() {
    }

    /** Clicks the list row that holds this view, as a tap on it does. */
    static void clickRow(View inRow) {
        View row = inRow;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
