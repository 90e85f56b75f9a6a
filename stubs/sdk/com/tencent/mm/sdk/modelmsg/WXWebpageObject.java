package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web page object (com.tencent.mm.sdk).
 */
public class WXWebpageObject {
	public String webpageUrl;
}
