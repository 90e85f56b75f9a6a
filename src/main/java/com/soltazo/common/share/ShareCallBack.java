/*
 * Receives the response object when a share completes.
 */
package com.soltazo.common.share;

public interface ShareCallBack {
	public void callback(Object obj);
}
