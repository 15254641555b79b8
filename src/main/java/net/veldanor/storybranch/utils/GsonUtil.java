/*
 * Parses JSON response strings into the app's bean types through one Gson held by a lazily created
 * single instance. Each method is a single fromJson call for one target class, so field mapping
 * depends entirely on the bean classes.
 */
package net.veldanor.storybranch.utils;

import com.google.gson.Gson;

import net.veldanor.storybranch.bean.EasyBean;
import net.veldanor.storybranch.bean.EasyBean2;
import net.veldanor.storybranch.bean.GetThoughtBean;
import net.veldanor.storybranch.bean.NodeBean;
import net.veldanor.storybranch.bean.NotificationPraiseBean;
import net.veldanor.storybranch.bean.NotificationStoryBean;
import net.veldanor.storybranch.bean.SetUserInfoBean;
import net.veldanor.storybranch.bean.SubjectBean;

public class GsonUtil {
    /**
     * Shared by every parse method; one Gson instance can serve all target types.
     */
    private Gson gson;
    private static GsonUtil instance;

    private GsonUtil() {
        this.gson = new Gson();
    }

    public static GsonUtil getInstance() {
        if (instance == null) {
            instance = new GsonUtil();
        }
        return instance;
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON,
     * and the other parse methods behave the same way.
     */
    public EasyBean getEasyBean(String s) {
        return gson.fromJson(s, EasyBean.class);
    }

    public GetThoughtBean getThoughtBean(String s) {
        return gson.fromJson(s, GetThoughtBean.class);
    }

    public SetUserInfoBean getSetUserInfoBean(String s) {
        return gson.fromJson(s, SetUserInfoBean.class);
    }

    public NotificationStoryBean getNotificationStoryBean(String s) {
        return gson.fromJson(s, NotificationStoryBean.class);
    }

    public NotificationPraiseBean getNotificationPraiseBean(String s) {
        return gson.fromJson(s, NotificationPraiseBean.class);
    }

    public SubjectBean getSubjectBean(String s) {
        return gson.fromJson(s, SubjectBean.class);
    }

    public NodeBean getNodeBean(String s) {
        return gson.fromJson(s, NodeBean.class);
    }

    public EasyBean2 getEasyBean2(String s) {
        return gson.fromJson(s, EasyBean2.class);
    }
}
