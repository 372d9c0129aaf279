/*
 * Writes errors to the Android log at error level.
 */
package com.pelroria.topup.utils;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
