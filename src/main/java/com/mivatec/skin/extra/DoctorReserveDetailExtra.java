/*
 * Carries one DoctorReserveDetail as an Extra; setUser stores it in the public mUser field and
 * getUser returns that field.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorReserveDetailTask;

public class DoctorReserveDetailExtra extends Extra {

    public DoctorReserveDetailTask.DoctorReserveDetail mUser;

    public void setUser(DoctorReserveDetailTask.DoctorReserveDetail user) {
        mUser = user;
    }

    public DoctorReserveDetailTask.DoctorReserveDetail getUser() {
        return mUser;
    }
}
