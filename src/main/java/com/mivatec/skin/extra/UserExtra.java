/*
 * Carries one User as an Extra; setUser and getUser write and read mUser.
 */
package com.mivatec.skin.extra;

import cn.o.app.io.Extra;

import com.mivatec.skin.net.entity.User;

public class UserExtra extends Extra {

    public User mUser;

    public void setUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }
}
