/*
 * HttpUtil.parse builds it from the JSON reply and passes it to the listener; it has getters only,
 * so its values stay as parsed. Its DataEntity is also the user record that AppConfig.saveUser
 * stores and that SetUserInfoBean carries back after a profile edit.
 */
package net.veldanor.storybranch.bean;

/**
 * Reply of login, set password and user info: a code, a message and the user.
 */
public class EasyBean2 {
    private int code;
    private String msg;
    private DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String userId;
        private String phone;
        private String nickname;
        private String description;
        private String level;
        private String portrait;

        public String getUserId() {
            return userId;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getDescription() {
            return description;
        }

        public String getLevel() {
            return level;
        }

        /**
         * AppConfig.saveUser stores this value under the key "iconUrl".
         */
        public String getPortrait() {
            return portrait;
        }
    }
}
