/*
 * Common base that every request type here extends; it declares no fields itself.
 */
package com.mivatec.skin.net;

import cn.o.app.io.INoProguard;

public class ORequest implements INoProguard {

}
