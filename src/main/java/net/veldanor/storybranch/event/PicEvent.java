/*
 * Mutable event holding one int click mode that can be read and set at any time.
 */
package net.veldanor.storybranch.event;

public class PicEvent {

    private int clickMode;

    public int getClickMode() {
        return clickMode;
    }

    public void setClickMode(int clickMode) {
        this.clickMode = clickMode;
    }
}
