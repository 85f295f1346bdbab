/*
 * Checks that VoiceDenoiser processes only a 480-sample direct frame at 48 kHz mono, counts every
 * other call as bypassed, and leaves frames untouched once disabled or disposed.
 */
package com.valsaza.webrtc.audio;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;

public class VoiceDenoiserTest {
    static ByteBuffer quietNoise(int samples) {
        ByteBuffer frame = ByteBuffer.allocateDirect(samples * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < samples; i++) {
            // Alternates -50 and 50, so sample 479 starts at 50.
            frame.putFloat(i * 4, i % 2 * 100 - 50);
        }
        return frame;
    }

    @Test
    public void denoisesOnlyTheFramesRnnoiseTakes() {
        VoiceDenoiser denoiser = new VoiceDenoiser();
        denoiser.initialize(48000, 1);
        denoiser.setEnabled(true);
        ByteBuffer frame = quietNoise(480);
        denoiser.process(1, 480, frame);
        denoiser.process(1, 160, quietNoise(160));
        denoiser.process(1, 480, ByteBuffer.allocate(1920));
        denoiser.initialize(48000, 2);
        denoiser.process(1, 480, quietNoise(480));
        denoiser.initialize(16000, 1);
        denoiser.process(1, 160, quietNoise(160));
        // Only the first call counts as processed; the short, heap, stereo and 16 kHz calls are
        // the four bypassed ones, and sample 479 drops from 50 to about 5.
        assertEquals("5 {bypassedFrames=4, channels=1, available=true, model=rnnoise-0.2, processedFrames=1, sampleRate=16000, enabled=true}",
                Math.round(frame.getFloat(4 * 479)) + " " + denoiser.snapshot());
        denoiser.setEnabled(false);
        denoiser.process(1, 480, frame = quietNoise(480));
        denoiser.dispose();
        denoiser.setEnabled(true);
        denoiser.process(1, 480, frame);
        // Neither the disabled call nor the one after dispose changes the frame.
        assertEquals("50.0 false", frame.getFloat(4 * 479) + " " + denoiser.snapshot().get("available"));
    }
}
