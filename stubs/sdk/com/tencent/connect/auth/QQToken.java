// Stand-in for the QQ SDK (sign-in and share service): the signed-in session handed to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
