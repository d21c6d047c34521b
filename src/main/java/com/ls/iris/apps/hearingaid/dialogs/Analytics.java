/*
 * Every public entry point ends in a log line through Logger under one tag. The action and event
 * methods all forward to logEvent, which writes the enum's declaring class, its constant name, the
 * screen and any parameters. The screen start and stop methods write their own lines. The
 * overloads differ only in the argument types they accept, so any of them gives the same output
 * for the same event.
 */
package com.ls.iris.apps.hearingaid.dialogs;

import com.ls.iris.common.logging.Logger;

import java.util.Map;

/**
 * Reports app events, user actions and screens. There is no analytics service: each report goes,
 * with its parameters, to the log, under the screen of the component that reports it.
 */
public final class Analytics {
    static final String TAG = Logger.getTag(Analytics.class);

    public static void logEvent(Object source, Enum<?> event) {
        logEvent(source, event, null);
    }

    /**
     * The line reads as the enum's class name, the constant's name, "on", then the screen,
     * followed by the map's toString only when params is not null.
     */
    public static void logEvent(Object source, Enum<?> event, Map<String, String> params) {
        Logger.info(TAG, event.getDeclaringClass().getSimpleName() + " " + event.name()
                + " on " + screenOf(source) + (params != null ? " " + params : ""));
    }

    public static void logAction(Object source, UserAction action) {
        logEvent(source, action, null);
    }

    public static void track(Object source, Enum<?> event) {
        logEvent(source, event, null);
    }

    public static void trackAction(Object source, UserAction action) {
        logEvent(source, action, null);
    }

    public static void trackEvent(Object source, AppEvent event) {
        logEvent(source, event, null);
    }

    public static void trackActionWithAttributes(Object source, UserAction action,
            Map<String, String> attributes) {
        logEvent(source, action, attributes);
    }

    public static void reportAction(ScreenReportable screen, UserAction action) {
        logEvent(screen, action, null);
    }

    /**
     * Uses the provider's screen directly, so the line names the Screen constant even for a
     * component whose class name differs.
     */
    public static void reportScreenStart(ScreenReportable screen) {
        Logger.info(TAG, "Screen " + screen.getScreen() + " started");
    }

    public static void reportScreenStop(ScreenReportable screen) {
        Logger.info(TAG, "Screen " + screen.getScreen() + " stopped");
    }

    /**
     * The screen's name when the source provides one, else the source's class name.
     */
    static String screenOf(Object source) {
        // A ScreenProvider whose getScreen returns null is logged as the text null through
        // String.valueOf; any other source falls back to its simple class name.
        if (source instanceof ScreenProvider) {
            return String.valueOf(((ScreenProvider) source).getScreen());
        }
        return source.getClass().getSimpleName();
    }
}
