/*
 * Caches a grid item's select indicator and menu button across view recycling.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;

class RecordingViewHolder
{
    public View selectIndicator, menuButton;
}
