package com.ixnotia.mobile.roles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.channel.Chan;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.PayActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** What the roles tests share beyond home.HomeLogin and channel.Chan: their data file, tapping a list row, a picked photo, a wallet payment. */
final class Roles {
    static final String DATA = "src/test/resources/roles/data.json";

    private Roles() {
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the photo slot, picks a photo from the album (cropped where the screen asks) and waits for the slot's 上传成功. */
    static void pickPhoto(final Activity screen, int slot, final int toast) throws Exception {
        File photo = File.createTempFile("shop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(screen).receiveResult(Chan.next(), Activity.RESULT_OK, new Intent().putExtra("data", "[\"" + photo + "\"]"));
        Intent crop = Chan.next(); // a market photo is cropped first
        if (crop != null) {
            shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        }
        ShopServer.waitFor(() -> screen.getString(R.string.upload_success).contentEquals(((TextView) screen.findViewById(toast)).getText()));
    }

    /** 付款 on the pay page with the wallet: pay password abc123 and the SMS code sent to the phone, then the page closes. */
    static void walletPays(PayActivity pay, ShopServer shop, String phone) throws Exception {
        pay.findViewById(R.id.btn_pay).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.edt_pwd)).setText("abc123");
        window.findViewById(R.id.btn_send).performClick();
        ShopServer.waitFor(() -> shop.server.code(phone) != null);
        ((EditText) window.findViewById(R.id.edt_code)).setText(shop.server.code(phone));
        window.findViewById(R.id.btn_ok).performClick();
        ShopServer.waitFor(pay::isFinishing);
    }
}
