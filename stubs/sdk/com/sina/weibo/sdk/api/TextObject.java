// Stand-in for the Weibo SDK (share service): shared text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
