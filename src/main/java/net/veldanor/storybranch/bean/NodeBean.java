/*
 * Parsed reply shared by getNodes, reachNode, getLeftBrotherNode, getRightBrotherNode, addNode and
 * getMyNode in HttpUtil. Each DataEntity is one node. Its praise count and its up and down states
 * have setters, so a node already shown in a list can be changed in place; these are the same
 * values a ChangeNodeStateEvent carries. DataEntity implements Serializable, so a whole node can
 * be put into an Intent or a Bundle.
 */
package net.veldanor.storybranch.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A run of story nodes, with whether the user collected their subject.
 */
public class NodeBean {
    private int code;
    private String msg;
    private List<DataEntity> data;
    /**
     * 1 when the user has collected the subject.
     */
    private int collection;
    /**
     * Belongs to the reply as a whole, next to collection, and not to any single node.
     */
    private String subjectId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public int getCollection() {
        return collection;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public static class DataEntity implements Serializable {
        private String storyId;
        private String content;
        /**
         * Count of ups, as a decimal string.
         */
        private String praiseNumber;
        /**
         * Epoch seconds, as a string.
         */
        private String time;
        private String publisherId;
        private String publisherNickname;
        private String portrait;
        private String subject;
        /**
         * 1 lit, 2 not lit, for the user who asked.
         */
        private int up;
        private int down;

        public String getStoryId() {
            return storyId;
        }

        public String getContent() {
            return content;
        }

        public String getPraiseNumber() {
            return praiseNumber;
        }

        /**
         * The count is text, so a new count is written back as a string, e.g.
         * setPraiseNumber(String.valueOf(13)) stores "13".
         */
        public void setPraiseNumber(String praiseNumber) {
            this.praiseNumber = praiseNumber;
        }

        /**
         * To get Java milliseconds, parse the string as a long and multiply by 1000, e.g. "60"
         * becomes 60000.
         */
        public String getTime() {
            return time;
        }

        public String getPublisherId() {
            return publisherId;
        }

        public String getPublisherNickname() {
            return publisherNickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getSubject() {
            return subject;
        }

        public int getUp() {
            return up;
        }

        public void setUp(int up) {
            this.up = up;
        }

        public int getDown() {
            return down;
        }

        public void setDown(int down) {
            this.down = down;
        }
    }
}
