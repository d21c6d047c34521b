/*
 * Analytics.screenOf uses this screen instead of the reporter's class name.
 */
package com.ls.iris.apps.hearingaid.dialogs;

/**
 * Names the screen that a component's analytics reports go under.
 */
public interface ScreenProvider {
    Screen getScreen();
}
