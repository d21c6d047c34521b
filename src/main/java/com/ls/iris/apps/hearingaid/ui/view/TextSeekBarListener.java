/*
 * Callbacks that TextSeekBar relays from its inner seek bar, each passing the TextSeekBar itself.
 */
package com.ls.iris.apps.hearingaid.ui.view;

public interface TextSeekBarListener {

    void onSeekProgress(TextSeekBar seekBar, int progress, boolean fromUser);
    void onSeekStart(TextSeekBar seekBar);
    void onSeekStop(TextSeekBar seekBar);
}
