/*
 * Holds one comment as Gson builds it in DialogUtil, from the comment list or from the data of a
 * successful COMMENT_ADD; the field names are the JSON keys. Only answer has a setter, and a
 * missing key leaves a field null.
 */
package com.jalnetix.alalamp.bean;

import java.util.List;

/**
 * 一条评论及其回复(answer)
 */
public class CommentDetailBean {
    private String id;
    private String icon;
    private String nickname;
    private String create_time;
    private String content;
    private List<ReplyCommentBean> answer;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public List<ReplyCommentBean> getAnswer() {
        return answer;
    }

    public void setAnswer(List<ReplyCommentBean> answer) {
        this.answer = answer;
    }
}
