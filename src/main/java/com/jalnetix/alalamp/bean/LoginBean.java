/*
 * Has getters only, so its fields are filled solely by reflection such as Gson; a missing key
 * leaves 0 or null.
 */
package com.jalnetix.alalamp.bean;

/**
 * 登录、注册、绑定接口返回
 */
public class LoginBean {
    private int suc;
    private String token;
    private String user_token;
    private String bind;

    public int getSuc() {
        return suc;
    }

    public String getToken() {
        return token;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getBind() {
        return bind;
    }
}
