/*
 * Receives the obj carried by a RequestHandler message.
 */
package com.soltazo.common.handler.callback;

public interface HandlerCallback {
	public void callback(Object object);
}
