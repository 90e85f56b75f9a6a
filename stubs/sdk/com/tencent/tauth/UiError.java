package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ Connect SDK's error (com.tencent.tauth).
 */
public class UiError {
}
