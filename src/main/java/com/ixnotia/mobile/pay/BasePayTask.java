/*
 * Common base for payment tasks: it holds the context, requester, result listener and request
 * parameters that each concrete task uses in start. The constructor copies params into a new
 * HashMap, so later edits to the caller's map do not reach the task. cancel drops the listener and
 * requester so no result is delivered afterwards.
 */
package com.ixnotia.mobile.pay;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePayTask implements PayTask{
    protected Context context;
    protected HttpRequester taskListener;
    protected PayTaskListener callback;
    protected String payUrl;
    protected Map<String, Object> params;

    public BasePayTask(Context context, HttpRequester taskListener, Map<String, Object> params){
        this.context = context;
        init(taskListener, new HashMap<>(params));
    }

    @Override
    public void init(HttpRequester taskListener, Map<String, Object> params){
        this.taskListener = taskListener;
        this.params = params;
    }

    @Override
    public void cancel(){
        callback = null;
        taskListener = null;
    }

    @Override
    public void setListener(PayTaskListener callback){
        this.callback = callback;
    }

}
