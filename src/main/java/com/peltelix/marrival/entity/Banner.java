/*
 * Home banner reply: BaseEntity's shared fields plus the entries BannerLayout pages through, each
 * with the TitleImage shown, the Title and Url used when it is opened, and the PageJump flag.
 */
package com.peltelix.marrival.entity;

import java.util.List;

/**
 * 首页广告栏，PageJump为1时点击打开Url
 */
public class Banner extends BaseEntity {

    private List<MessageJsonBean> messageJson;

    public List<MessageJsonBean> getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        private String Id;
        private String Title;
        private String TitleImage;
        private String Url;
        /**
         * Left unset it stays 0, so by the class rule a tap on that banner does not open its Url.
         */
        private int PageJump;

        public void setId(String id) {
            Id = id;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getTitleImage() {
            return TitleImage;
        }

        public void setTitleImage(String titleImage) {
            TitleImage = titleImage;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
        }

        public int getPageJump() {
            return PageJump;
        }
    }
}
