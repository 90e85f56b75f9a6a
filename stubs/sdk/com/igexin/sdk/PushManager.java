package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. A plain stand-in:
 * initialize registers this install and gives it a client id, which getClientid answers from
 * then on (null before). No push message arrives; the app's MessageReceiver is run by sending it
 * the broadcast that the push service would send.
 */
public class PushManager {

	private static PushManager sInstance;

	private String mClientId;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public synchronized void initialize(Context context) {
		if (mClientId == null) {
			mClientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public synchronized String getClientid(Context context) {
		return mClientId;
	}
}
