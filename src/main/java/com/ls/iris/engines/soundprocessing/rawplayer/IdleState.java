package com.ls.iris.engines.soundprocessing.rawplayer;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Initial state. Format and data can be set here, and prepare builds the track. Play, stop and
 * release throw until the player is prepared.
 */
class IdleState extends PlayerState {

    IdleState(final RawMediaPlayer player) {
        super(player);
    }

    @Override
    public void prepare() {
        if (player.data == null) {
            throw new IllegalStateException("No audio data set. Call setData first.");
        }

        // The buffer size equals the data length because MODE_STATIC holds the whole clip in the
        // track.
        player.audioTrack = new AudioTrack(player.streamType, player.sampleRate,
                (player.channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO),
                (player.bytesPerSample == 1 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT),
                player.data.length, AudioTrack.MODE_STATIC
        );

        player.audioTrack.write(player.data, 0, player.data.length);
        // The track now owns a copy of the samples. The lengths were already computed, and later
        // states reject setFormat and setData, which would need data for recalculation.
        player.data = null;

        player.setState(new PreparedState(player));
    }

    @Override
    public void setFormat(final int sampleRate, final int channelConfig, final int encoding) {
        // Only mono or stereo with 8- or 16-bit PCM is accepted, matching the mapping used in
        // prepare.
        if (channelConfig != AudioFormat.CHANNEL_OUT_MONO && channelConfig != AudioFormat.CHANNEL_OUT_STEREO) {
            throw new IllegalArgumentException("Channel conig not supported. Use CHANNEL_OUT_MONO or CHANNEL_OUT_STEREO");
        }

        if (encoding != AudioFormat.ENCODING_PCM_8BIT && encoding != AudioFormat.ENCODING_PCM_16BIT) {
            throw new IllegalArgumentException("Audio format not supported. Use ENCODING_PCM_8Bit or ENCODING_PCM_16BIT");
        }

        player.sampleRate = sampleRate;
        if (channelConfig == AudioFormat.CHANNEL_OUT_MONO) {
            player.channelCount = 1;
        }
        else if (channelConfig == AudioFormat.CHANNEL_OUT_STEREO) {
            player.channelCount = 2;
        }

        if (encoding == AudioFormat.ENCODING_PCM_8BIT) {
            player.bytesPerSample = 1;
        }
        else if (encoding == AudioFormat.ENCODING_PCM_16BIT) {
            player.bytesPerSample = 2;
        }

        // Reads data.length; without data yet, setData computes the lengths from this format.
        if (player.data != null) {
            player.recalculateLengths();
        }
    }

    @Override
    public void setData(final byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException();
        }

        // The caller's array is kept as given until prepare writes it.
        player.data = data;
        player.recalculateLengths();
    }

    @Override
    public void release() {
        throw new IllegalArgumentException("Call prepare() first");
    }

    @Override
    public void play() {
        throw new IllegalArgumentException("Call prepare() first");
    }

    @Override
    public void stop() {
        throw new IllegalArgumentException("Call prepare() first");
    }

    @Override
    long getPosition() {
        throw new IllegalStateException("Call prepare() first");
    }
}
