package net.veldanor.storybranch.event;

/**
 * EventBus message carrying the red-dot code: 0 none, 1 story, 2 praise, 3 both.
 */
public class RedDotEvent {
    private int code;

    public RedDotEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 1 to 3 show the dot, as in RedDotStatus.
     */
    public boolean isRedDotShow() {
        return code >= 1 && code <= 3;
    }
}
