/*
 * Routes audio focus changes to the sound processing service. A full or a transient loss calls
 * handleFocusLoss, unless the service's ignoreNextFocusLoss flag is set. In that case the flag is
 * cleared and only that one loss is skipped. Gain and duckable loss change nothing.
 */
package com.ls.iris.apps.hearingaid.audio;

import android.media.AudioManager;

import com.ls.iris.common.logging.Logger;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared with the service: this listener reads and clears its package-visible flag and calls
     * its loss handler.
     */
    final SoundProcessingServiceImpl service;

    AudioFocusListener(SoundProcessingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Regaining focus takes no action here, so nothing the loss handler stopped is resumed
            // from this listener.
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A pending ignore flag swallows this loss once
                Logger.debug(SoundProcessingServiceImpl.TAG, "Looping: AUDIOFOCUS_LOSS");
                if(service.ignoreNextFocusLoss) {
                    service.ignoreNextFocusLoss = false;
                } else {
                    service.handleFocusLoss();
                }
                break;
            // A short loss is handled exactly like a permanent one, and it also consumes a pending
            // ignore flag.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.debug(SoundProcessingServiceImpl.TAG, "Looping: AUDIOFOCUS_LOSS_TRANSIENT");
                if(service.ignoreNextFocusLoss) {
                    service.ignoreNextFocusLoss = false;
                } else {
                    service.handleFocusLoss();
                }
                break;
            // A loss that allows ducking is only logged, so processing carries on and any pending
            // ignore flag stays set.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger.debug(SoundProcessingServiceImpl.TAG, "Looping: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                Logger.debug(SoundProcessingServiceImpl.TAG, "Unknown audio focus change event " + focusChange);
        }
    }
};
