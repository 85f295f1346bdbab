/*
 * Declares the callbacks an external audio frame processor supplies: set up for a sample rate and
 * channel count, reset to a new rate, and process frames held in a ByteBuffer.
 */
package com.valsaza.webrtc.audio;

import java.nio.ByteBuffer;

public final class AudioProcessingAdapter {
    public interface ExternalAudioFrameProcessing {
        void initialize(int sampleRate, int channels);

        void reset(int newRate);

        void process(int bands, int frames, ByteBuffer buffer);
    }
}
