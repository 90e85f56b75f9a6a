package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.InformationGetListTask;

public class LiteratureExtra extends Extra {

    /**
     * Holds an Information item although the accessors are named setUser and getUser.
     */
    public InformationGetListTask.Information mLiterature;

    public void setUser(InformationGetListTask.Information user) {
        mLiterature = user;
    }

    public InformationGetListTask.Information getUser() {
        return mLiterature;
    }
}
