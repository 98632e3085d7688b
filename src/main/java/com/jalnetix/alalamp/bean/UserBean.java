/*
 * Serializable, so it can be written to an object stream or put in an Intent; its fields have
 * getters only.
 */
package com.jalnetix.alalamp.bean;

import java.io.Serializable;

/**
 * 用户信息,登录后存入SharePrefUtil("User")
 */
public class UserBean implements Serializable {
    private int suc;
    private String icon;
    private String mobile;

    public int getSuc() {
        return suc;
    }

    public String getIcon() {
        return icon;
    }

    public String getMobile() {
        return mobile;
    }
}
