/*
 * Parsed reply of getNewSubject, getHotSubject, launchNewStory, getCollection and getMySubject in
 * HttpUtil; each DataEntity is one subject with its id, text, firstStoryId, time and hot value.
 * All are strings and all have setters.
 */
package net.veldanor.storybranch.bean;

import java.util.List;

/**
 * A page of stories (subjects). Ids are ordered so that a newer subject has a greater id.
 */
public class SubjectBean {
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
        private String subject;
        private String content;
        /**
         * Compare these ids as numbers when ordering by age: as strings "9" sorts after "10",
         * although 10 is the newer id.
         */
        private String subjectId;
        private String firstStoryId;
        private String time;
        private String hot;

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

        public String getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public String getFirstStoryId() {
            return firstStoryId;
        }

        public void setFirstStoryId(String firstStoryId) {
            this.firstStoryId = firstStoryId;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getHot() {
            return hot;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }
    }
}
