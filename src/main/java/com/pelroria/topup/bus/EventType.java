package com.pelroria.topup.bus;

/**
 * The kind of request whose outcome a {@link RequestEvent} carries.
 */
public enum EventType {
    TRANSFER,
    WITHDRAW
}
