package cn.smssdk;

/**
 * Stand-in for the SMSSDK (not served): told the outcome of each SMS call.
 */
public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
