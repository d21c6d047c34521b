/*
 * Base of the player's states: RawMediaPlayer forwards each public call to its current state,
 * which acts on the shared player fields or throws, and may switch the player to another state.
 */
package com.ls.iris.engines.soundprocessing.rawplayer;

abstract class PlayerState {

    final RawMediaPlayer player;


    PlayerState(final RawMediaPlayer player) {
        this.player = player;
    }

    abstract void prepare();

    abstract void setFormat(int sampleRate, int channelConfig, int encoding);

    abstract void setData(byte[] data);

    abstract void release();

    abstract void play();

    abstract void stop();

    abstract long getPosition();


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
