package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.Literature;

public class LiteratureExtra extends Extra {

    /**
     * Holds a Literature item although the accessors are named setUser and getUser.
     */
    public Literature mLiterature;

    public void setUser(Literature user) {
        mLiterature = user;
    }

    public Literature getUser() {
        return mLiterature;
    }
}
