/*
 * Plain mutable holder for one node's vote flags, count and story id; it does no validation, and
 * its defaults are both sides unlit, count 0 and story id "-1".
 */
package net.veldanor.storybranch.widget.praiselayout;

public class PraiseState {

    private int upState =2;
    private int downState =2;
    private int praiseNum=0;
    private String storyId="-1";

    //1：点亮 2：非点亮
    public void setUpState(int upState) {
        this.upState = upState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public void setPraiseNum(int num) {
        this.praiseNum = num;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public int getUpState() {
        return upState;
    }

    public int getDownState() {
        return downState;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public String getStoryId() {
        return storyId;
    }
}
