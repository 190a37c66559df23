package com.ixnotia.mobile.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.shop.ShopViews;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.MyCardActivity;
import com.ixnotia.mobile.ui.TopUpActivity;
import com.ixnotia.mobile.ui.WalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Bind a bank card from the wallet with the pay password: the card list, top-up and the wallet's card count take the new card. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/wallet/data.json");

    @Test
    public void boundCardJoinsTheListAndTheWalletCount() throws Exception {
        HomeLogin.login("30001", "123456");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView count = wallet.findViewById(R.id.tv_count);
        TextView balance = wallet.findViewById(R.id.tv_overage);
        // the row opens the cards once both the card list and the wallet info (its access check) are in
        ShopServer.waitFor(() -> "1张".contentEquals(count.getText()) && balance.length() > 0);
        wallet.findViewById(R.id.tr_bind_card).performClick();
        Intent open = ShopServer.awaitStart(MyCardActivity.class);
        MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, open).setup().get();
        ListView list = cards.findViewById(R.id.listView);
        // The list starts with the user's one card, matching the wallet's 1张.
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 1);

        View dialog = addCard(cards, "abc999");
        ShopServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused attempt adds no record, so the store still holds the two cards it started
        // with.
        assertEquals(2, shop.server.records("bank_cards").size());
        ((EditText) dialog.findViewById(R.id.edt_pay_pwd)).setText("abc123");
        // The same window is tried again with the right password; its other fields still hold what
        // addCard typed.
        dialog.findViewById(R.id.btn_ok).performClick();

        // the wallet counts the new card, and the list read back holds it
        ShopServer.waitFor(() -> "2张".contentEquals(count.getText()));
        ShopServer.waitFor(() -> list.getAdapter().getCount() == 2);
        // The screen is laid out before its texts are read, and the text read is also the failure
        // message; 9911 is the last four digits of the number typed in addCard.
        ShopViews.layout(cards);
        String shown = ShopViews.texts(cards.getWindow().getDecorView());
        assertEquals(shown, true, shown.contains("9911"));
        // The new record follows the two existing ones, so it sits at index 2.
        JSONObject stored = (JSONObject) shop.server.records("bank_cards").get(2);
        assertEquals("6222000033339911", stored.getString("cardId"));
        assertEquals("30001", stored.getString("userId"));
        assertEquals("工商银行 1 借记卡", stored.getString("bankName") + " " + stored.getString("bankType") + " " + stored.getString("bankTypeName"));
        // top-up lists both cards
        TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        // Top-up loads the cards itself, so its list holds the old card and the new one.
        ShopServer.waitFor(() -> ((LinearLayout) topUp.findViewById(R.id.ll_bank_card_list)).getChildCount() == 2);
    }

    @Test
    public void aShortPayPasswordIsToldTheRule() throws Exception {
        MyCardActivity cards = cardsFromWallet();
        ShopServer.waitFor(() -> ((ListView) cards.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        View dialog = addCard(cards, "abc12");
        // Asserted with no wait: abc12 has five characters, one below the rule's six, so the
        // refusal must come during the click itself, before any request.
        assertEquals("支付密码为6到20位，不能全为数字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFingerOnTheWordUnbindOpensTheUnbindWindow() throws Exception {
        MyCardActivity cards = cardsFromWallet();
        View root = cards.getWindow().getDecorView();
        // The layout is redone on each poll, since the card row only appears once the list's
        // answer has arrived.
        ShopServer.waitFor(() -> {
            ShopViews.layout(cards);
            return ShopViews.texts(root).contains("7788");
        });
        // a finger on the row's word 解绑 opens the unbind window; the word reads once, with no 删除 art
        Rect word = ShopViews.box(ShopViews.withText(root, "解绑"));
        ShopViews.fingerAt(root, word.centerX(), word.centerY());
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no window after a finger on 解绑 at " + word, window);
        assertEquals("确定解绑尾号为7788的银行卡吗？", ((TextView) window.getContentView().findViewById(R.id.tv_unbhind_tips)).getText().toString());
        String shown = ShopViews.texts(root);
        // Equal first and last index means 解绑 appears only once on the screen.
        assertEquals(shown, shown.indexOf("解绑"), shown.lastIndexOf("解绑"));
        assertNull(((ImageView) cards.findViewById(R.id.unbind_bank_card)).getDrawable());
    }

    /** 30001 logged in, 钱包 loaded (his one card counted), its 银行卡 row opens 我的银行卡. */
    private static MyCardActivity cardsFromWallet() throws Exception {
        HomeLogin.login("30001", "123456");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ShopServer.waitFor(() -> "1张".contentEquals(((TextView) wallet.findViewById(R.id.tv_count)).getText())
                && ((TextView) wallet.findViewById(R.id.tv_overage)).length() > 0);
        wallet.findViewById(R.id.tr_bind_card).performClick();
        // The intent the wallet started is passed on, so the card screen gets whatever extras the
        // wallet put in it.
        return Robolectric.buildActivity(MyCardActivity.class, ShopServer.awaitStart(MyCardActivity.class)).setup().get();
    }

    /** 添加银行卡's window filled with one card and the given pay password, then 确定; the window's view. */
    private static View addCard(MyCardActivity cards, String payPassword) throws Exception {
        ShopViews.withText(cards.getWindow().getDecorView(), "添加银行卡").performClick();
        // The test waits for the window to open before it reads the window's fields.
        ShopServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.edt_card_number)).setText("6222000033339911");
        ((EditText) dialog.findViewById(R.id.edt_name)).setText("陈工");
        ((EditText) dialog.findViewById(R.id.edt_id_card)).setText("330102199001011234");
        ((EditText) dialog.findViewById(R.id.edt_pay_pwd)).setText(payPassword);
        dialog.findViewById(R.id.btn_ok).performClick();
        // The window's view is returned so a caller can change the password and press 确定 again.
        return dialog;
    }
}
