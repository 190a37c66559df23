package com.ixnotia.mobile.basics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.service.InitConfigIntentService;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.channelManagement.SupplyAgentActivity;
import com.ixnotia.mobile.ui.myinformation.PickUpAddressActivity;
import com.ixnotia.mobile.utils.AddressManager;
import com.ixnotia.mobile.utils.JsonPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AddressManager under the area picker: the start-up config service stores the server's regions (and later only
 * what changed since the stored version), and PickUpAddressActivity lists a province's cities from them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressLookupTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/basics/data.json");

    private final Application app = RuntimeEnvironment.getApplication();

    /** AddressManager is one per process and keeps the first context's database: each test's app gets its own. */
    @Before
    @After
    public void forgetAddressBook() throws Exception {
        Field instance = AddressManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (AppContext.getInstance() != null) {
            AppContext.getInstance().setLoginUser(null);
        }
    }

    /** Runs the config service as MainActivity starts it after login, and waits for the region version it stores. */
    private void runConfigService(int expectedVersion) throws Exception {
        Intent config = new Intent(app, InitConfigIntentService.class);
        config.putExtra("INFO_ID", InitConfigIntentService.defaultInfoId);
        Robolectric.buildIntentService(InitConfigIntentService.class, config).create().handleIntent();
        ShopServer.waitFor(() -> JsonPreferences.getObjectOrDefault(app, "ADD_VER", Integer.class, 0) == expectedVersion);
    }

    private static List<String> shown(PickUpAddressActivity picker) {
        ListView list = (ListView) picker.findViewById(R.id.lv_content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AllAddressModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void pick(PickUpAddressActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.lv_content);
        int position = shown(picker).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The supply-agent form's area row: provinces, then the chosen province's cities only; the city ends the pick
     * and the form shows both. A second start asks only for what changed since version 3: the new city joins the
     * list once, without the first list stored again.
     */
    @Test
    public void provinceListsItsOwnCitiesAndUpdatesAddOnlyTheChange() throws Exception {
        HomeLogin.login("13800000001", "123456");
        runConfigService(3);

        Intent form = new Intent(app, SupplyAgentActivity.class).putExtra(SupplyAgentActivity.EXTRA_AGENT_ID, "801");
        SupplyAgentActivity agent = Robolectric.buildActivity(SupplyAgentActivity.class, form).setup().get();
        agent.findViewById(R.id.ll_area).performClick();
        Intent pickIntent = ShopServer.awaitStart(PickUpAddressActivity.class);
        PickUpAddressActivity picker = Robolectric.buildActivity(PickUpAddressActivity.class, pickIntent).setup().get();
        ShopServer.waitFor(() -> shown(picker).size() == 2);
        assertEquals(Arrays.asList("北京市", "河北省"), shown(picker));
        pick(picker, "河北省");
        ShopServer.waitFor(() -> shown(picker).contains("石家庄市"));
        assertEquals(Arrays.asList("石家庄市", "唐山市"), shown(picker));
        pick(picker, "石家庄市");
        ShopServer.waitFor(picker::isFinishing);
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(agent).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertEquals("河北省,石家庄市", ((TextView) agent.findViewById(R.id.tv_area)).getText().toString());

        runConfigService(4);
        PickUpAddressActivity again = Robolectric.buildActivity(PickUpAddressActivity.class, pickIntent).setup().get();
        ShopServer.waitFor(() -> shown(again).size() == 2);
        pick(again, "河北省");
        ShopServer.waitFor(() -> shown(again).contains("石家庄市"));
        assertEquals(Arrays.asList("石家庄市", "唐山市", "秦皇岛市"), shown(again));
    }
}
