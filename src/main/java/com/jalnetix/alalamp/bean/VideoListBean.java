/*
 * Holds one page of the video list: status, page and a list of ListBean items. Only the nested
 * classes implement Serializable, so a single item can be passed on but the whole page cannot.
 */
package com.jalnetix.alalamp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频列表接口返回
 */
public class VideoListBean {
    private int status;
    private int page;
    private List<ListBean> list;

    public int getStatus() {
        return status;
    }

    public int getPage() {
        return page;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable because SwitchVideo.goToDetail passes it to PayActivity as the "video_bean"
     * extra; readnum, comment_num and price are strings, so numbers need parsing.
     */
    public static class ListBean implements Serializable {
        private String cid;
        private String title;
        private String nickname;
        private String readnum;
        private String comment_num;
        private String price;
        private String video_path;
        private String cover;
        private String icon;
        private List<CommentListBean> comment_list;

        public String getCid() {
            return cid;
        }

        public String getTitle() {
            return title;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReadnum() {
            return readnum;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getPrice() {
            return price;
        }

        public String getVideo_path() {
            return video_path;
        }

        public String getCover() {
            return cover;
        }

        public String getIcon() {
            return icon;
        }

        public List<CommentListBean> getComment_list() {
            return comment_list;
        }

        /**
         * Must also be Serializable: serializing a ListBean serializes its comment_list, and a
         * non-serializable element would throw NotSerializableException.
         */
        public static class CommentListBean implements Serializable {
            private String content;

            public String getContent() {
                return content;
            }
        }
    }
}
