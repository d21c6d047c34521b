/*
 * The states MediaButton moves between; setState allows only certain transitions.
 */
package com.ls.iris.apps.hearingaid.ui.view;

public enum MediaButtonState {
  INITIAL, RUNNING, PAUSED
}
