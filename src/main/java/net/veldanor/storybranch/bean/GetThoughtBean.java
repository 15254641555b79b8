package net.veldanor.storybranch.bean;

import java.util.List;

/**
 * Word ideas for the editor: each entry is an adjective, a noun and a verb.
 */
public class GetThoughtBean {
    private int code;
    private String msg;
    private List<ThoughtEntity> thought;

    public int getCode() {
        return code;
    }

    public List<ThoughtEntity> getThought() {
        return thought;
    }

    public static class ThoughtEntity {
        private String adj;
        private String noun;
        private String verb;

        public String getAdj() {
            return adj;
        }

        public String getNoun() {
            return noun;
        }

        public String getVerb() {
            return verb;
        }
    }
}
