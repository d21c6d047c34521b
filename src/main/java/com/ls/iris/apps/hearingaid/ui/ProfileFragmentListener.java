/*
 * Marker type that the activity hosting ProfileFragment must implement; it declares no methods.
 */
package com.ls.iris.apps.hearingaid.ui;

public interface ProfileFragmentListener {
}
