package com.ixnotia.mobile.basics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.CollectFragment;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.CollectModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.LoginActivity;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The base classes through a real list screen: my collections (NewCollectActivity, a BaseAQActivity, as the mine
 * page's "collection" row starts it, no extras) hosts CollectFragment, a BaseListFragment. Its rows appear only when
 * the hooks run in order (the activity's content before initViews builds the pager; the fragment's view and list
 * before initData asks for page 1).
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/basics/data.json");

    @After
    public void logOut() {
        AppContext.getInstance().setLoginUser(null);
    }

    private static CollectFragment mine(NewCollectActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CollectFragment) {
                return (CollectFragment) f;
            }
        }
        throw new IllegalStateException("no collection page yet");
    }

    private static String title(ListView list, int position) {
        return ((CollectModel) list.getAdapter().getItem(position)).getProductTitle();
    }

    /** 15 collections, 10 a page: page 1 shows, scrolling to its end brings page 2 after it. */
    @Test
    public void collectionsShowPageOneAndPageTwoAtTheEnd() throws Exception {
        HomeLogin.login("13800000001", "123456");
        NewCollectActivity screen = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        ListView list = (ListView) mine(screen).getView().findViewById(android.R.id.list);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("收藏品1", title(list, 0));
        assertEquals("收藏品10", title(list, 9));

        // the user scrolls to the last row: the list tells its scroll listener when it lays out
        ShopViews.layout(screen);
        list.setSelection(9);
        ShopViews.layout(screen);
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 15);
        for (int i = 0; i < 15; i++) {
            assertEquals("收藏品" + (i + 1), title(list, i));
        }
    }

    /** A ticket the server does not know: Statu -1 is shown, the login screen opens and the list screen closes. */
    @Test
    public void unknownTicketIsShownAndSendsTheUserToLogin() throws Exception {
        LoginUser stale = new LoginUser();
        stale.setTiket("ticket-of-an-old-session");
        AppContext.getInstance().setLoginUser(stale);
        NewCollectActivity screen = Robolectric.buildActivity(NewCollectActivity.class).setup().get();
        ShopServer.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(),
                ShopServer.awaitStart(LoginActivity.class).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        View page = mine(screen).getView();
        assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
        assertEquals("登录已失效，请重新登录", ((TextView) page.findViewById(R.id.emptyTextView1)).getText().toString());
    }
}
