package com.ixnotia.mobile.share;

/**
 * 分享结果回调
 */
public interface ShareCallback {
    /**
     * @param success 分享成功为 true
     */
    void onResult(boolean success);
}
