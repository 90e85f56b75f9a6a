package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: a single-item message.
 */
public class WeiboMessage {
}
