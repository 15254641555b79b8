/*
 * Parsed reply of HttpUtil.getStoryNotification. Each DataEntity points to one of the user's nodes
 * by storyId, subject and content, and gives two separate counts plus a few nicknames of the
 * people who added nodes. Every field has a setter, so a list can change an entry in place.
 */
package net.veldanor.storybranch.bean;

import java.util.List;

/**
 * New nodes that others added below the user's nodes, one entry per node of the user.
 */
public class NotificationStoryBean {
    private int code;
    private String msg;
    private List<DataEntity> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public class DataEntity {
        private String storyId;
        private String subject;
        private String content;
        /**
         * How many people added nodes; nickname holds up to three of them.
         */
        private int nameNumber;
        /**
         * A count separate from nameNumber; the two fields are read on their own and need not be
         * equal.
         */
        private int nodeNumber;
        /**
         * Can be shorter than nameNumber: with nameNumber 4 and three nicknames, one person is not
         * named.
         */
        private List<String> nickname;
        /**
         * False unless the reply sets it or setIsChecked changes it.
         */
        private boolean isChecked;

        public String getStoryId() {
            return storyId;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getNameNumber() {
            return nameNumber;
        }

        public void setNameNumber(int nameNumber) {
            this.nameNumber = nameNumber;
        }

        public int getNodeNumber() {
            return nodeNumber;
        }

        public void setNodeNumber(int nodeNumber) {
            this.nodeNumber = nodeNumber;
        }

        public List<String> getNickname() {
            return nickname;
        }

        public void setNickname(List<String> nickname) {
            this.nickname = nickname;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
