package com.valsaza.webrtc.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Stands in for the WebRTC pipeline: denoises a raw 32-bit float mono 48 kHz file in 480-sample
 * frames. WebRTC hands its float frames over in 16-bit range, so samples are scaled on the way.
 */
public final class DenoiseExample {
    public static void main(String[] args) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Path.of(args[0]))).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(in.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer frame = ByteBuffer.allocateDirect(1920).order(ByteOrder.nativeOrder());
        VoiceDenoiser denoiser = new VoiceDenoiser();
        denoiser.initialize(48000, 1);
        denoiser.setEnabled(true);
        while (in.remaining() >= 1920) {
            for (int i = 0; i < 480; i++) {
                frame.putFloat(i * 4, in.getFloat() * 32768);
            }
            denoiser.process(1, 480, frame);
            for (int i = 0; i < 480; i++) {
                out.putFloat(frame.getFloat(i * 4) / 32768);
            }
        }
        Files.write(Path.of(args[1]), Arrays.copyOf(out.array(), out.position()));
        System.out.println(denoiser.snapshot());
    }
}
