package com.ixnotia.imkit.adapter;

public interface ResultCallback {

    /**
     * Called before the operation starts; the adapter's callbacks keep args and expect the Message
     * in args[0].
     */
    void prepare(String cmd, Object... args);

    /**
     * 当操作完成时刻
     * 
     * @param source 消息源
     * @param result 结果
     */
    void onSuccess(Object source, Object result);

    /**
     * 当操作进度更新时调用
     * 
     * @param source 消息源
     * @param progress 进度
     */
    void onProgress(Object source, int progress);
}
