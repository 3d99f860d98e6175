/*
 * Event holding one public integer code, set once by the constructor.
 */
package com.calmerel.sucailib.events;

public class TagChangedEvent {

    public int code;

    public TagChangedEvent(int code) {
        this.code = code;
    }
}
