package com.calmerel.lightidlib.eventbus;

/**
 * Status event of the SDK, posted on the EventBus. statusCode is a SdkException.StatusCode ordinal.
 */
public class EventMessage {
    public int statusCode;

    public EventMessage() {
    }

    public EventMessage(int statusCode) {
        this.statusCode = statusCode;
    }
}
