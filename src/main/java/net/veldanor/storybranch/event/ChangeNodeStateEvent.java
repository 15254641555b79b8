package net.veldanor.storybranch.event;

/**
 * EventBus message: the praise state of the node at a list position, as node detail left it.
 */
public class ChangeNodeStateEvent {
    private int position;
    private int upState;
    private int downState;
    private String praiseNum;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getUpState() {
        return upState;
    }

    public void setUpState(int upState) {
        this.upState = upState;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }
}
