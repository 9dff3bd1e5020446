// Stand-in for the QQ SDK (sign-in and share service): receives an answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
}
