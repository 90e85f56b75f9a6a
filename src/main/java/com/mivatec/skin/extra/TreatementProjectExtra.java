/*
 * Carries one DoctorReserveListTask.DoctorReserveItem as an Extra, stored in the public mUser
 * field by setUser and returned by getUser.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorReserveListTask;

public class TreatementProjectExtra extends Extra {

    public DoctorReserveListTask.DoctorReserveItem mUser;

    public void setUser(DoctorReserveListTask.DoctorReserveItem user) {
        mUser = user;
    }

    public DoctorReserveListTask.DoctorReserveItem getUser() {
        return mUser;
    }
}
