/*
 * Profile and real-name reply: BaseEntity's shared fields plus one MessageJsonBean with the avatar
 * and business-card image URLs, sex, review status, real name, ID number, and province, city and
 * address.
 */
package com.peltelix.marrival.entity;

/**
 * 个人资料与实名认证信息。Status：0未审核，1已审核，2已拒绝；Sex：0男，1女
 */
public class PersonalInfo extends BaseEntity {

    private MessageJsonBean messageJson;

    public static class MessageJsonBean {
        private String HeadImageUrl;
        private String BusinessCardUrl;
        /**
         * A string, so compare it against "0" or "1" rather than against numbers.
         */
        private String Sex;
        /**
         * Left unset it stays 0, which the class comment reads as not yet reviewed.
         */
        private int Status;
        private String RealName;
        private String IdCard;
        private String ProvinceId;
        private String CityId;
        private String CityAddress;

        public String getHeadImageUrl() {
            return HeadImageUrl;
        }

        public String getBusinessCardUrl() {
            return BusinessCardUrl;
        }

        public String getSex() {
            return Sex;
        }

        public int getStatus() {
            return Status;
        }

        public String getRealName() {
            return RealName;
        }

        public String getIdCard() {
            return IdCard;
        }

        public String getProvinceId() {
            return ProvinceId;
        }

        public String getCityId() {
            return CityId;
        }

        public String getCityAddress() {
            return CityAddress;
        }
    }
}
