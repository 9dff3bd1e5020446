// Stand-in for the Weibo SDK: a failed call (never raised here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
