/*
 * Denoises a raw file of little-endian float samples at 48 kHz mono, 480 samples per frame. Each
 * frame is copied into one reused direct buffer, processed there and copied back into the read
 * array, which is then written out whole; the denoiser's snapshot is printed last.
 */
package com.valsaza.webrtc.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

// Stands in for the WebRTC pipeline, which hands frames over in 16-bit range: hence the scaling.
public final class DenoiseExample {
    public static void main(String[] args) throws Exception {
        ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(Path.of(args[0]))).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer frame = ByteBuffer.allocateDirect(1920).order(ByteOrder.nativeOrder());
        VoiceDenoiser denoiser = new VoiceDenoiser();
        denoiser.initialize(48000, 1);
        denoiser.setEnabled(true);
        // A trailing part shorter than 1920 bytes is written out unchanged.
        for (int start = 0; start + 1920 <= samples.limit(); start += 1920) {
            for (int i = 0; i < 1920; i += 4) {
                frame.putFloat(i, samples.getFloat(start + i) * 32768);
            }
            denoiser.process(1, 480, frame);
            for (int i = 0; i < 1920; i += 4) {
                samples.putFloat(start + i, frame.getFloat(i) / 32768);
            }
        }
        Files.write(Path.of(args[1]), samples.array());
        System.out.println(denoiser.snapshot());
    }
}
