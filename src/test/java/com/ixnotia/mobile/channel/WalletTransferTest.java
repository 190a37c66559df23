/*
 * Walks the wallet transfer path. WalletActivity shows the balance and a transfer button,
 * TransferStepOneActivity takes recipient, confirmation and amount, and TransferStepTwoActivity
 * takes password and SMS code before the server stores a wallet_transfer record. In the full flow
 * each step is built from the Intent the previous one started, read with Chan.next(). The stepOne
 * and stepTwo helpers build a single form from a hand-made Intent when a test checks that form
 * alone. Field errors are read with Chan.error and server rejections through ShadowToast, while
 * success is judged by the stored record and step two's result code.
 */
package com.ixnotia.mobile.channel;

import static com.ixnotia.mobile.testing.ShopServer.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.TransferStepOneActivity;
import com.ixnotia.mobile.ui.TransferStepTwoActivity;
import com.ixnotia.mobile.ui.WalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Wallet transfer (WalletActivity "转账" -> TransferStepOneActivity -> TransferStepTwoActivity). */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest {
    /**
     * Built from Chan.DATA; the transfer tests read stored transfers through
     * shop.server.records("wallet_transfer").
     */
    @Rule
    public ShopServer shop = new ShopServer(Chan.DATA);

    /** Step one for recipient 20003 with its confirmation and the amount typed, then 下一步. */
    private static Activity stepOne(String confirm, String amount) {
        // Step one gets a balance of 120.5 as a double extra under WALLET_INFO_KEY;
        // transferFormsCheckTheirFields passes an amount of 200 and expects the over-limit error.
        Intent one = new Intent(RuntimeEnvironment.getApplication(), TransferStepOneActivity.class).putExtra(TransferStepOneActivity.WALLET_INFO_KEY, 120.5);
        Activity step1 = Robolectric.buildActivity(TransferStepOneActivity.class, one).setup().get();
        // The recipient is always 20003, while the confirmation field gets whatever the caller
        // passes, so a different value trips the repeat check.
        type(step1, R.id.edt_wei_no, "20003");
        type(step1, R.id.edt_wei_no_2, confirm);
        type(step1, R.id.edt_transfer_amount, amount);
        // No description is typed here, unlike the full flow; the click runs step one's field
        // checks.
        step1.findViewById(R.id.btn_wallet_transfer).performClick();
        return step1;
    }

    /**
     * Builds step two from a hand-made Intent carrying recipient 20003, the given amount and the
     * description 货款, so its form can be checked without going through step one.
     */
    private static Activity stepTwo(double amount) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TransferStepTwoActivity.class)
                .putExtra(TransferStepTwoActivity.EXTRA_WEI_NO, "20003")
                .putExtra(TransferStepTwoActivity.EXTRA_MONEY_AMOUNT, amount)
                .putExtra(TransferStepTwoActivity.EXTRA_TRANSFER_DESC, "货款");
        return Robolectric.buildActivity(TransferStepTwoActivity.class, i).setup().get();
    }

    @Test
    public void supplierTransfersFromWallet() throws Exception {
        Chan.login("20004", "123456");
        final Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance loads in the background, so the test waits for tv_overage; the next line
        // finds 50 in the separate tv_overage_point view.
        ShopServer.waitFor(() -> "120".equals(((TextView) wallet.findViewById(R.id.tv_overage)).getText().toString()));
        assertEquals("50", ((TextView) wallet.findViewById(R.id.tv_overage_point)).getText().toString());
        // The transfer button starts step one, whose Intent is read directly and reused to build
        // it.
        wallet.findViewById(R.id.btn_wallet_transfer).performClick();
        Intent one = Chan.next();
        assertEquals(TransferStepOneActivity.class.getName(), one.getComponent().getClassName());

        Activity step1 = Robolectric.buildActivity(TransferStepOneActivity.class, one).setup().get();
        type(step1, R.id.edt_wei_no, "20003");
        type(step1, R.id.edt_wei_no_2, "20003");
        type(step1, R.id.edt_transfer_amount, "20");
        type(step1, R.id.edt_transfer_desc, "货款");
        step1.findViewById(R.id.btn_wallet_transfer).performClick();
        Intent two = Chan.next();
        assertEquals(TransferStepTwoActivity.class.getName(), two.getComponent().getClassName());
        // The typed "20" reaches step two as the double 20.0, compared with a 0.001 tolerance.
        assertEquals(20.0, two.getDoubleExtra(TransferStepTwoActivity.EXTRA_MONEY_AMOUNT, 0), 0.001);

        final Activity step2 = Robolectric.buildActivity(TransferStepTwoActivity.class, two).setup().get();
        // Sending asks the server for a code keyed under 13900000004; the test waits until one
        // exists and types that same code back.
        step2.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> shop.server.code("13900000004") != null);
        // abc123 satisfies the password rule that rejects the all-digit 123456 in
        // transferFormsCheckTheirFields.
        type(step2, R.id.edt_pwd, "abc123");
        type(step2, R.id.edt_code, shop.server.code("13900000004"));
        step2.findViewById(R.id.btn_ok).performClick();
        // Step two finishes itself on success, and the record is read only after that.
        ShopServer.waitFor(step2::isFinishing);
        JSONObject saved = shop.server.records("wallet_transfer").getJSONObject(0);
        assertEquals("20003", saved.getString("weiid"));
        assertEquals(20.0, saved.getDoubleValue("amount"), 0.001);
        // The sender comes from the logged-in user and is read as the int 20004, while the
        // recipient weiid is read as the string "20003".
        assertEquals(20004, saved.getIntValue("fromWeiId"));
        // Step two reports RESULT_OK to whoever started it.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(step2).getResultCode());
    }

    @Test
    public void transferFormsCheckTheirFields() throws Exception {
        Chan.login("20004", "123456");
        // An amount of 200 is refused on the amount field, and Chan.next() stays null because step
        // two never starts.
        Activity step1 = stepOne("20003", "200");
        assertEquals("转账金额超出限额", Chan.error(step1, R.id.edt_transfer_amount));
        assertNull(Chan.next());

        final Activity step2 = stepTwo(20);
        type(step2, R.id.edt_pwd, "123456");
        step2.findViewById(R.id.btn_ok).performClick();
        // An all-digit password is refused on the field itself with the password_is_number string.
        assertEquals(step2.getString(R.string.password_is_number), Chan.error(step2, R.id.edt_pwd));
        type(step2, R.id.edt_pwd, "abc123");
        type(step2, R.id.edt_code, "000000");
        step2.findViewById(R.id.btn_ok).performClick();
        // A wrong code is refused through a toast after a server round trip, hence the wait, and
        // no transfer is stored.
        ShopServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shop.server.records("wallet_transfer").size());
    }

    /** A confirmation number that differs from the recipient's stops the transfer at step one. */
    @Test
    public void aMistypedConfirmationStopsTheTransfer() throws Exception {
        Chan.login("20004", "123456");
        Activity step1 = stepOne("20005", "20");
        // The mismatch is reported on the confirmation field with the weinum_require_repeat
        // string.
        assertEquals(step1.getString(R.string.weinum_require_repeat), Chan.error(step1, R.id.edt_wei_no_2));
        assertNull(Chan.next());
    }
}
