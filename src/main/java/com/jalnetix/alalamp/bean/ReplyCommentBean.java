/*
 * Built by Gson from an answer entry of a comment or from the data of COMMENT_ADD; toString shows
 * both fields, with null printed as "null".
 */
package com.jalnetix.alalamp.bean;

/**
 * 评论的一条回复
 */
public class ReplyCommentBean {
    private String nickname;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "ReplyCommentBean{nickname='" + nickname + "', content='" + content + "'}";
    }
}
