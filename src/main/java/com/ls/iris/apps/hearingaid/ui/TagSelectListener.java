/*
 * Callback that receives the selected Tag.
 */
package com.ls.iris.apps.hearingaid.ui;

import com.ls.iris.engines.soundprocessing.tags.Tag;

public interface TagSelectListener {
    void onTagSelected(Tag selected);
}
