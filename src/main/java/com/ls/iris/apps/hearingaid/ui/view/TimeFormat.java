/*
 * Display formats for time readouts; MediaButton picks HOUR_MINUTE for the remaining time.
 */
package com.ls.iris.apps.hearingaid.ui.view;

public enum TimeFormat {
  MINUTE_SECOND, HOUR_MINUTE
}
