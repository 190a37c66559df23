// Stand-in for the QQ connect SDK (com.tencent.tauth), which no registry serves here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
