package com.ls.iris.engines.soundprocessing.rawplayer;

/**
 * Final state after release: every call throws and asks for a new player, except release itself,
 * which does nothing, so releasing twice is allowed.
 */
class ReleasedState extends PlayerState {

    ReleasedState(final RawMediaPlayer player) {
        super(player);
    }

    @Override
    public void prepare() {
        throw new IllegalStateException("Player is released. Create new one");
    }

    @Override
    public void setFormat(final int sampleRate, final int channelConfig, final int encoding) {
        throw new IllegalStateException("Player is released. Create new one");
    }

    @Override
    public void setData(final byte[] data) {
        throw new IllegalStateException("Player is released. Create new one");
    }

    @Override
    public void release() {

    }

    @Override
    public void play() {
        throw new IllegalStateException("Player is released. Create new one");
    }

    @Override
    public void stop() {
        throw new IllegalStateException("Player is released. Create new one");
    }

    @Override
    long getPosition() {
        throw new IllegalStateException("Player is released. Create new one");
    }
}
