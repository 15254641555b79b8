package net.veldanor.storybranch.bean;

/**
 * Reply that carries only a code and a message.
 */
public class EasyBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
