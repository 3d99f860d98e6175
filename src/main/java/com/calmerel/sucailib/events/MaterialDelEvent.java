/*
 * Event holding one public integer code, set once by the constructor.
 */
package com.calmerel.sucailib.events;

public class MaterialDelEvent {

    public int code;

    public MaterialDelEvent(int code) {
        this.code = code;
    }
}
