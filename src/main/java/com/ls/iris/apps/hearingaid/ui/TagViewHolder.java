/*
 * Caches a tag row's child views; it is stored as the row view's tag.
 */
package com.ls.iris.apps.hearingaid.ui;

import android.view.View;
import android.widget.TextView;

final class TagViewHolder {
    TextView timeText;
    TextView labelText;
    View menuButton;
}
