/*
 * OBroadcast whose payload type is the plain Extra, with no added fields.
 */
package cn.o.app.io;

import android.content.Context;

/**
 * 闲置广播类
 */
public class IdleBroadcast extends OBroadcast<Extra> {
    public IdleBroadcast(Context context) {
        super(context);
    }
}
