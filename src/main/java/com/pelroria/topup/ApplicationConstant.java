package com.pelroria.topup;

/**
 * App-wide settings that are not fetched from the server.
 */
public class ApplicationConstant {
    /**
     * Within this many milliseconds after a successful transfer, another transfer is refused.
     */
    public static final long DEFAULT_TRANSFER_ATTEMPT = 5 * 60 * 1000;
    /**
     * Within this many milliseconds after a successful withdrawal, another withdrawal is refused.
     */
    public static final long DEFAULT_WITHDRAW_ATTEMPT = 10 * 60 * 1000;
}
