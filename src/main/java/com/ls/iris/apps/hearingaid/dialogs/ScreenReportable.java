package com.ls.iris.apps.hearingaid.dialogs;

/**
 * A screen that reports its own start and stop through Analytics.
 */
public interface ScreenReportable extends ScreenProvider {
}
