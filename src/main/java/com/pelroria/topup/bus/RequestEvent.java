package com.pelroria.topup.bus;

/**
 * The outcome of a request, posted on the default EventBus by ParseApi and received by the open
 * dialog. timeLeft is -1 for a plain failure, or the cooldown left in milliseconds.
 */
public class RequestEvent {
    public final boolean success;
    public final EventType eventType;
    public final long timeLeft;
    public final String errorMessage;

    public RequestEvent(boolean success, EventType eventType, long timeLeft, String errorMessage) {
        this.success = success;
        this.eventType = eventType;
        this.timeLeft = timeLeft;
        this.errorMessage = errorMessage;
    }
}
