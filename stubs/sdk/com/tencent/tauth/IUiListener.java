package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Connect SDK's result listener (com.tencent.tauth).
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
