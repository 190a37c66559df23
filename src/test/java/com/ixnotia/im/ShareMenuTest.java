package com.ixnotia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.im.utils.ImClientManager;
import com.ixnotia.imkit.R;
import com.ixnotia.imkit.ui.ConversationActivity;
import com.ixnotia.imlib.ImRig;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.model.UserInfo;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.CollectActivity;
import com.ixnotia.mobile.ui.shareprefecture.SharePrefectureActivity;
import com.ixnotia.mobile.utils.ImManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The "+" panel's picker items. 我的收藏 and 分享页 open the shop's collection and share-page
 * screens in pick mode; the picked item comes back to the chat, which asks the shop API
 * (/api/v5/Common/getShareUrl) for its share card and sends it as a link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/imshare/shop.json");
    private ImRig rig;
    private ImControlService im;
    private ConversationActivity chat;

    @After
    public void tearDown() throws Exception {
        rig.stop();
        AppContext.getInstance().setLoginUser(null);
    }

    @Test
    public void pickedCollectionIsSentAsALink() throws Exception {
        RichContentMessage card = pickAndSend("我的收藏", CollectActivity.class);
        assertEquals("不锈钢保温杯", card.getTitle());
        assertEquals("只要45元", card.getContent());
    }

    @Test
    public void pickedSharePageIsSentAsALink() throws Exception {
        RichContentMessage card = pickAndSend("分享页", SharePrefectureActivity.class);
        assertEquals("春季上新", card.getTitle());
        assertEquals("http://img.shop.example/page.png", card.getImageUrl());
    }

    /** A product whose picture does not load keeps its cell's height in the "+" panel, so the next row starts below the first row's labels. */
    @Test
    public void entryWithoutItsIconKeepsItsRow() throws Exception {
        GridView menu = openMenu("http://img.shop.example/none.png");
        ShopViews.layout(chat);
        View photo = menu.getChildAt(0), product = menu.getChildAt(3), nextRow = menu.getChildAt(4);
        assertEquals("好商品", ((TextView) product.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(photo.getHeight(), product.getHeight());
        assertTrue(nextRow.getTop() >= photo.getBottom());
    }

    /** Opens the chat as a product page does (icon: the product's picture, or none) and its "+" panel. */
    private GridView openMenu(String icon) throws Exception {
        ImRig.dropSingleton(ImManager.class);
        ImRig.dropSingleton(ImClientManager.class);
        rig = ImRig.okwp();
        HomeLogin.login("13800000001", "123456");
        im = rig.login("1001");
        ImManager.getInstance();   // the shop's task runner behind the share menu
        Intent intent = new Intent(rig.app, ConversationActivity.class);
        intent.putExtra("participant", new UserInfo("1002", "李四", null));
        intent.putExtra("context_name", "好商品");
        intent.putExtra("context_icon", icon);
        intent.putExtra("context_params", "{\"pid\":5,\"shopNo\":1002}");
        chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.iv_add_image).performClick();
        ImRig.idle();
        return (GridView) chat.findViewById(R.id.gridView);
    }

    /** Opens the chat as a product page does, taps the menu item, picks the picker's first row, returns the card sent. */
    private RichContentMessage pickAndSend(String item, Class<? extends Activity> picker) throws Exception {
        GridView menu = openMenu(null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (item.equals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_name)).getText().toString())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        ImRig.idle();

        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(picker, asked.intent).setup().get();
        ShopServer.waitFor(() -> {
            ShopViews.layout(pick);
            return shownList(pick.getWindow().getDecorView()) != null;
        });
        ListView list = shownList(pick.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        shadowOf(chat).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        ImRig.waitFor(() -> rig.server.messages().size() == 1);
        return (RichContentMessage) im.getMessages("1002", true).get(0).getContent();
    }

    /** The shown list under v that has a loaded row, or null. */
    private static ListView shownList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > ((ListView) v).getHeaderViewsCount()
                && ((ListView) v).getChildCount() > 0) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = shownList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
