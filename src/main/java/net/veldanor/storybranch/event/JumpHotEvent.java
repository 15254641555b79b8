/*
 * Event with no payload; its type alone is the message.
 */
package net.veldanor.storybranch.event;

public class JumpHotEvent {
    
    public JumpHotEvent() {
    }
}
