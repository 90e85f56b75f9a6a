/*
 * Names seven network types, held by NetManager as the current type.
 */
package com.soltazo.common.connection;

public enum ConnectNetType {
	CMWAP, CMNET, TGWAP, TGNET, UNIWAP, UNINET, WIFI
}
