package com.valsaza.webrtc.audio;

import java.nio.ByteBuffer;

/** Holds the hook through which the WebRTC audio pipeline hands its frames to an outside processor. */
public final class AudioProcessingAdapter {
    public interface ExternalAudioFrameProcessing {
        void initialize(int sampleRate, int channels);

        void reset(int newRate);

        void process(int bands, int frames, ByteBuffer buffer);
    }
}
