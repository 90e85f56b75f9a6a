/*
 * Carries one DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem as an Extra; setUser
 * stores it in the public mUser field and getUser returns that field.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.DoctorTreatmentProjectListTask;

public class TreatmentProjectItemExtra extends Extra {

    public DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem mUser;

    public void setUser(DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem user) {
        mUser = user;
    }

    public DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem getUser() {
        return mUser;
    }
}
