/*
 * Bundles a User with follow data about that user; Uid is a field of its own beside User.Uid.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

/**
 * 获取用户信息包含头像;
 */
public class UserWrapper implements INoProguard, Serializable {
    public User User;
    public QuestionSearch QuestionSearch;
    public long Uid;
    public int Is_Follow;
    public int FollowerCount;
    public RelationShip RelationShip;

}
