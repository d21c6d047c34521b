/*
 * Receives one name string as the result of a request.
 */
package com.ls.iris.apps.hearingaid.ui;

public interface NameCallback {
    void onResult(String name);
}
