/*
 * Distinguishes creating a new profile from editing a stored one.
 */
package com.ls.iris.apps.hearingaid.ui;

public enum ProfileEditMode {
    ADD,
    EDIT,
}
