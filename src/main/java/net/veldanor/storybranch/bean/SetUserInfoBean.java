package net.veldanor.storybranch.bean;

/**
 * Reply of the profile edit: a code, a message and the user as it is now.
 */
public class SetUserInfoBean {
    private int code;
    private String msg;
    private EasyBean2.DataEntity data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public EasyBean2.DataEntity getData() {
        return data;
    }
}
