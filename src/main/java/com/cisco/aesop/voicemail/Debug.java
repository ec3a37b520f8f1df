/*
 * Sends all voicemail logging to one java.util.logging logger, mapping the numeric level to a
 * Level and putting the source's class name before each message.
 */
package com.cisco.aesop.voicemail;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logging for the pages and the backend: level 1 errors, 2 information, 3 detail. */
public class Debug {

    private static final Logger logger = Logger.getLogger("com.cisco.aesop.voicemail");

    public static void log(Object source, int level, String message) {
        Level l = level <= 1 ? Level.WARNING : level == 2 ? Level.INFO : Level.FINE;
        // A Class source logs its own name, and a null source logs an empty name.
        String name = source instanceof Class ? ((Class<?>) source).getName()
                : source == null ? "" : source.getClass().getName();
        logger.log(l, name + ": " + message);
    }

    public static void reportErr(Object source, String category, int level, String message) {
        log(source, 1, "[" + category + "] " + message);
    }
}
