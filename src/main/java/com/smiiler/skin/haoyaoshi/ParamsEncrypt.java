/*
 * Computes the request signature for the linked service from a secret key, an interface name and
 * multi-valued parameters.
 */
package com.smiiler.skin.haoyaoshi;

import cn.o.app.util.OUtil;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 好药师链接参数签名：参数按名称排序，拼成 名称+值（多个值依次相连），
 * 前后加密钥、末尾加接口名，取 UTF-8 的 MD5 大写十六进制。
 */
public class ParamsEncrypt {

	public static String generateSign(String secretKey, String interfaceName,
			Map<String, String[]> params) {
		StringBuilder sb = new StringBuilder(secretKey);
		// TreeMap sorts names by UTF-16 code unit, so the order is case-sensitive: "B" comes
		// before "a".
		for (Map.Entry<String, String[]> e : new TreeMap<String, String[]>(params).entrySet()) {
			sb.append(e.getKey());
			for (String v : e.getValue()) {
				// A null element is appended as the text "null".
				sb.append(v);
			}
		}
		sb.append(secretKey).append(interfaceName);
		return OUtil.md5(sb.toString()).toUpperCase(Locale.ROOT);
	}
}
