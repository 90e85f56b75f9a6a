/*
 * Pairs an int code with a double amount; User.CostList holds a list of them.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;

public class UserCost implements INoProguard,Serializable
{
    public int Key;
    public double Value;
}
