/*
 * News-list reply: BaseEntity's shared fields plus a list of entries, each with a Title, a
 * TitleImage address and a Url to open.
 */
package com.peltelix.marrival.entity;

import java.util.List;

/**
 * 行业资讯列表
 */
public class Article extends BaseEntity {

    /**
     * Stays null when nothing fills it.
     */
    private List<MessageJsonBean> messageJson;

    public List<MessageJsonBean> getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String Title;
        private String TitleImage;
        private String Url;

        public String getTitle() {
            return Title;
        }

        public String getTitleImage() {
            return TitleImage;
        }

        public String getUrl() {
            return Url;
        }
    }
}
