package com.ixnotia.mobile.qrcode.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 扫一扫：二维码/条码扫描界面（由广播 SCAN_QRCODE 经 QRCodeReceiver 启动，或以该 action 直接启动）。
 * <p>
 * 每识别出一个码就以有序广播发出 PARSE_QRCODE（barcode），由应用解析：自己读码的界面先收到并截下它，
 * 否则由 receiver.QRCodeReceiver 解析并打开对应页面；解析完毕前不再接收新的码，
 * 收到 PARSE_FINISHED（onParseFinished）后继续扫描；收到带 result 的 CLOSE_SCAN（onScanResult）
 * 时把结果交回启动者并关闭，不带 result 时直接关闭。
 */
public class Capture extends Activity {

    private static Capture instance;

    /** 已交给应用解析、还没有回复的码 */
    private boolean parsing = false;

    private TextView hintView;

    public static Capture getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setTitle("扫一扫");
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        hintView = new TextView(this);
        hintView.setTextColor(Color.WHITE);
        hintView.setText("将二维码/条码放入框内，即可自动扫描");
        root.addView(hintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 识别出一个码
     */
    public void handleDecode(String barcode) {
        if (parsing || TextUtils.isEmpty(barcode)) {
            return;
        }
        parsing = true;
        hintView.setText("正在解析...");
        Intent intent = new Intent(QRCodeReceiver.ACTION_PARSE_QRCODE);
        intent.setPackage(getPackageName());
        intent.putExtra(QRCodeReceiver.EXTRA_BARCODE, barcode);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * 应用解析完毕：RESULT_OK 表示已处理（随后会收到 CLOSE_SCAN），否则提示后继续扫描
     */
    public void onParseFinished(int resultCode) {
        parsing = false;
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
            hintView.setText("将二维码/条码放入框内，即可自动扫描");
        }
    }

    /**
     * 解析结果（extra result）交回启动者并关闭
     */
    public void onScanResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
