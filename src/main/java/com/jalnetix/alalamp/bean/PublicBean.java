/*
 * Holds the common answer fields and has getters only. suc and status are separate ints that read
 * 0 when absent and the strings read null, so a 0 cannot be told apart from a missing key.
 */
package com.jalnetix.alalamp.bean;

/**
 * 通用接口返回
 */
public class PublicBean {
    private int suc;
    private int status;
    private String msg;
    private String bind;
    private String openid;
    private String unionid;
    private String user_token;
    private String oid;

    public int getSuc() {
        return suc;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getBind() {
        return bind;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getOid() {
        return oid;
    }
}
