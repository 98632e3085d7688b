/*
 * Getters only: the fields take values only through reflective parsing, and an absent key leaves
 * suc at 0 and the strings null.
 */
package com.jalnetix.alalamp.bean;

/**
 * 版本检查接口返回
 */
public class NewVersionBean {
    private int suc;
    private String android_version;
    private String tishi;
    private String new_url;

    public int getSuc() {
        return suc;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public String getTishi() {
        return tishi;
    }

    public String getNew_url() {
        return new_url;
    }
}
