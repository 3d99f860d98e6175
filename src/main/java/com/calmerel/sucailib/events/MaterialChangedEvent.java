/*
 * Event holding one public integer code, set once by the constructor.
 */
package com.calmerel.sucailib.events;

public class MaterialChangedEvent {

    public int code;

    public MaterialChangedEvent(int code) {
        this.code = code;
    }
}
