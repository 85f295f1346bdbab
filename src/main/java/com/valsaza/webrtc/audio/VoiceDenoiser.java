/*
 * Wraps a native noise suppressor behind the external audio-frame callback. initialize and reset
 * push the sample rate to the native state, process hands qualifying direct buffers to native code
 * to change in place, and counters record frames processed or bypassed. A native handle of 0 marks
 * an unavailable or disposed instance and turns every native call into a no-op. All methods are
 * synchronized, so dispose cannot free the handle while a frame is being processed.
 */
package com.valsaza.webrtc.audio;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * RNNoise denoiser for 10 ms mono frames of at most 480 samples.
 * Frames that do not fit are passed through unchanged and counted as bypassed.
 */
public final class VoiceDenoiser implements AudioProcessingAdapter.ExternalAudioFrameProcessing {
    static {
        System.loadLibrary("oblalor_voice");
    }

    /**
     * Native handle; 0 means creation failed or dispose has run.
     */
    private long state = nativeCreate();
    private boolean enabled = false;
    private int sampleRate = 0;
    private int channels = 0;
    private long processedFrames = 0;
    private long bypassedFrames = 0;

    public synchronized void setEnabled(boolean value) {
        // Native state is reset only when the flag actually changes, so audio history from before
        // a toggle does not carry over.
        if (enabled != value && state != 0) nativeReset(state);
        enabled = value;
    }

    public synchronized Map<String, Object> snapshot() {
        Map<String, Object> result = new HashMap<>();
        result.put("model", "rnnoise-0.2");
        result.put("available", state != 0);
        result.put("enabled", enabled);
        result.put("sampleRate", sampleRate);
        result.put("channels", channels);
        result.put("processedFrames", processedFrames);
        result.put("bypassedFrames", bypassedFrames);
        return result;
    }

    @Override
    public synchronized void initialize(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        if (state != 0) nativeConfigure(state, sampleRate);
    }

    @Override
    public synchronized void reset(int newRate) {
        sampleRate = newRate;
        if (state != 0) nativeConfigure(state, newRate);
    }

    @Override
    public synchronized void process(int bands, int frames, ByteBuffer buffer) {
        // While disabled, or without a native handle, frames are neither processed nor counted.
        if (!enabled || state == 0) return;
        // A frame qualifies only as mono 10 ms audio: frames must equal sampleRate/100, e.g. 480
        // at 48000 Hz or 160 at 16000 Hz, while 44100 Hz gives 441 and passes; the direct buffer
        // must hold 4 bytes per sample, 1920 bytes for 480 frames.
        if (channels != 1 || frames != sampleRate / 100 || frames > 480 ||
                buffer == null || !buffer.isDirect() || buffer.capacity() < frames * 4) {
            bypassedFrames += 1;
            return;
        }
        if (nativeProcess(state, buffer, frames, sampleRate)) processedFrames += 1;
        else bypassedFrames += 1;
    }

    public synchronized void dispose() {
        enabled = false;
        if (state != 0) nativeDestroy(state);
        // Zeroing the handle makes any later process, configure or reset call skip native code.
        state = 0;
    }

    private static native long nativeCreate();
    private static native void nativeDestroy(long state);
    private static native boolean nativeConfigure(long state, int sampleRate);
    private static native void nativeReset(long state);
    private static native boolean nativeProcess(long state, ByteBuffer data, int samples, int sampleRate);
}
