/*
 * Constants logged as screen names in analytics lines; renaming one changes the logged text.
 */
package com.ls.iris.apps.hearingaid.dialogs;

/**
 * Screens that report their start and stop, and that actions are reported under.
 */
public enum Screen {
    AMPLIFY,
    CONNECT_HEADSET,
    MAIN,
    PLAYER,
    PROFILE,
    PUSH_OFFER,
    RATE_ME,
    SAVE,
    TAGS,
    TUNE
}
