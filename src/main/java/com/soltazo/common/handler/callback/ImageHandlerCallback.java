/*
 * Receives a message's obj together with its target View.
 */
package com.soltazo.common.handler.callback;

import android.view.View;

public interface ImageHandlerCallback {
	public void callback(Object object, View imgView);
}
