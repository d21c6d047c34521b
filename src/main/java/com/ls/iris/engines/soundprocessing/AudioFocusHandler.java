/*
 * Pauses an active recording when audio focus is lost, permanently or transiently, and resumes it
 * on regaining focus only if this handler did the pausing. Ducking leaves recording untouched, and
 * other focus codes are only logged.
 */
package com.ls.iris.engines.soundprocessing;

import android.media.AudioManager;

import com.ls.iris.common.logging.Logger;

final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    final SoundProcessingService service;

    /**
     * Set only when this handler paused a running recording, so a pause requested elsewhere is not
     * undone by a later focus gain.
     */
    private boolean pausedByFocus;

    AudioFocusHandler(SoundProcessingService service) {
        this.service = service;
        pausedByFocus = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                if (service.isRecording()) {
                    pausedByFocus = true;
                    service.pauseRecording();
                    Logger.info(SoundProcessingService.TAG, "Recording paused because of audio focus loss");
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (service.isRecording()) {
                    pausedByFocus = true;
                    service.pauseRecording();
                    Logger.info(SoundProcessingService.TAG, "Recording paused because of audio focus loss (transient)");
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;

            case AudioManager.AUDIOFOCUS_GAIN:
                // Both checks are needed: the flag proves the pause came from focus loss, and the
                // service must still report paused when focus returns.
                if (pausedByFocus && service.isPaused()) {
                    pausedByFocus = false;
                    service.resumeRecording();
                }
                break;

            default:
                Logger.warn(SoundProcessingService.TAG, "Unhandled audio focus change event");
                break;
        }
    }
}
