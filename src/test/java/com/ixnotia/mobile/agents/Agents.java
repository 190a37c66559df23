package com.ixnotia.mobile.agents;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.home.Screens;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.MyApplyForAgentDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

/** What the agents tests share beyond home.HomeLogin, home.Screens and channel.Chan: waiting for what a screen shows, applying as an agent. */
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

    /** The signed-in user applies through the form to be an agent of the demand in a city of 浙江省 (naming the 认证员 given, if any); answers the result screen it opens. */
    static Activity applyAgent(String demand, long city, String cityName, String... verifier) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplyAgentActivity.class).putExtra(SupplyAgentActivity.EXTRA_AGENT_ID, demand);
        final Activity a = Robolectric.buildActivity(SupplyAgentActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.edit_et_name)).setText("郑普通");
        ((EditText) a.findViewById(R.id.edit_phone)).setText("13900000003");
        ((EditText) a.findViewById(R.id.edit_detail_address)).setText("解放路8号");
        ((EditText) a.findViewById(R.id.edit_verifier_weino)).setText(verifier.length > 0 ? verifier[0] : "");
        a.findViewById(R.id.ll_area).performClick();
        ArrayList<AllAddressModel> areas = new ArrayList<>();
        areas.add(Chan.area(330000, "浙江省"));
        areas.add(Chan.area(city, cityName));
        Shadows.shadowOf(a).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", areas));
        a.findViewById(R.id.btn_submit).performClick();
        return Robolectric.buildActivity(MyApplyForAgentDetailActivity.class, Chan.awaitNext()).setup().get();
    }
}
