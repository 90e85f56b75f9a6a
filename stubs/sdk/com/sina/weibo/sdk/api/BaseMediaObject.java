package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: the base of the shared media objects.
 */
public abstract class BaseMediaObject {
}
