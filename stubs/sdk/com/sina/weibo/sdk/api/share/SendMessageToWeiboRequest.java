package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: a share request of one item.
 */
public class SendMessageToWeiboRequest {
}
