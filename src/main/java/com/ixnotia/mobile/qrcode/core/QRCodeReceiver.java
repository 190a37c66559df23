/*
 * Routes scan broadcasts to the Capture screen. The scan action opens it. The parse-finished
 * action forwards a result code to the running instance. The close action either hands over an
 * intent carrying a result or finishes the screen. The last two do nothing when
 * Capture.getInstance() returns null.
 */
package com.ixnotia.mobile.qrcode.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 功能：二维码广播接收
 */
public class QRCodeReceiver extends BroadcastReceiver {

    /**二维码 开始扫描*/
    public static final String ACTION_SCAN_QRCODE = "com.ixnotia.mobile.action.SCAN_QRCODE";
    /**二维码 解析*/
    public static final String ACTION_PARSE_QRCODE = "com.ixnotia.mobile.action.PARSE_QRCODE";
    /**二维码 解析完毕，回调供后续继续扫描*/
    public static final String ACTION_PARSE_FINISHED = "com.ixnotia.mobile.action.PARSE_FINISHED";
    /**二维码 关闭扫描*/
    public static final String ACTION_CLOSE_SCAN = "com.ixnotia.mobile.action.CLOSE_SCAN";

    /**二维码 扫描结果*/
    public static final String EXTRA_BARCODE = "barcode";
    /**二维码 扫描解析下一屏 广播回调*/
    public static final String EXTRA_RESULT_CODE = "result_code";
    /**
     * Actions are compared in a fixed order, and an intent whose action matches none of the three
     * handled ones is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ACTION_SCAN_QRCODE)){
            Intent aIntent = new Intent(context,Capture.class);
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity to launch the screen.
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(aIntent);
        }else if(intent.getAction().equals(ACTION_PARSE_FINISHED)){
            // A missing extra reads as 0.
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE,0);
            if(Capture.getInstance()!=null){
                Capture.getInstance().onParseFinished(resultCode);
            }
        }else if(intent.getAction().equals(ACTION_CLOSE_SCAN)){
            if(Capture.getInstance()!=null){
                // Only the presence of a "result" extra decides between delivering a result and
                // closing; its value is not inspected here.
                if(intent.hasExtra("result")){
                    Capture.getInstance().onScanResult(intent);
                }else{
                    Capture.getInstance().finish();
                }
            }
        }
    }
}
