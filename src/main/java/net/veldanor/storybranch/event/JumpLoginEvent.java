/*
 * Event carrying a phone number string, fixed at construction and read back unchanged.
 */
package net.veldanor.storybranch.event;

public class JumpLoginEvent {

    private String phoneNum;

    public JumpLoginEvent(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
