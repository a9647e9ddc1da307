package com.bravalio.platform.android.login.model;

/**
 * The signed-in user; Constant starts with an empty one.
 */
public class XinydUser {
}
