package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: the answer to a share request.
 */
public class BaseResponse {
}
