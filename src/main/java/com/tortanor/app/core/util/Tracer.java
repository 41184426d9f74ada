/*
 * Tracing hooks whose bodies are empty, so every call does nothing.
 */
package com.tortanor.app.core.util;

public class Tracer {
    public static void trace(String message) {
    }

    public static void debug(String message) {
    }
}
