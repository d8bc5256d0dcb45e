/*
 * Version-check reply: BaseEntity's shared fields plus one MessageJsonBean with the update flag,
 * the latest version code in Remark, a download Url and VersionNo.
 */
package com.peltelix.marrival.entity;

/**
 * 版本信息：Remark为最新的versionCode，IsNeedUpdate为0时需要更新
 */
public class APKUpdate extends BaseEntity {

    private MessageJsonBean messageJson;

    public MessageJsonBean getMessageJson() {
        return messageJson;
    }

    public static class MessageJsonBean {
        /**
         * Left unset it stays 0, which the class rule reads as needing an update.
         */
        private int IsNeedUpdate;
        private String Remark;
        private String Url;
        private String VersionNo;

        public int getIsNeedUpdate() {
            return IsNeedUpdate;
        }

        public String getRemark() {
            return Remark;
        }

        public String getUrl() {
            return Url;
        }

        public String getVersionNo() {
            return VersionNo;
        }
    }
}
