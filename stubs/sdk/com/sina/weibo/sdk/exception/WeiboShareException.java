package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves under this
 * package: a share error.
 */
public class WeiboShareException extends WeiboException {

	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
