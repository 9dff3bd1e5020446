// Stand-in for the QQ SDK (sign-in and share service): an error answer (never produced here).
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
