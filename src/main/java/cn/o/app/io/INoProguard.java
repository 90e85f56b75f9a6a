package cn.o.app.io;

/**
 * 平台的No Proguard接口
 * 实现该接口或其子接口的对象或其分支对象均不执行Proguard混淆过程
 */
public interface INoProguard {}
