/*
 * Stand-in for the RNNoise library (served by no registry): its three calls, as a plain energy
 * noise gate. Frames are 480 floats in 16-bit range, as RNNoise takes them. A frame's voice
 * probability grows with its RMS level; the gain follows it, so quiet noise is damped.
 */
#include <math.h>
#include <stdlib.h>

#define FRAME 480
#define VOICE_RMS 1000.0f
#define FLOOR_GAIN 0.1f

typedef struct DenoiseState {
    float gain;
} DenoiseState;

DenoiseState *rnnoise_create(void *model) {
    DenoiseState *st = malloc(sizeof(DenoiseState));
    if (st != NULL) st->gain = 1.0f;
    return st;
}

void rnnoise_destroy(DenoiseState *st) {
    free(st);
}

float rnnoise_process_frame(DenoiseState *st, float *out, const float *in) {
    double energy = 0;
    for (int i = 0; i < FRAME; i++) energy += (double) in[i] * in[i];
    float vad = (float) sqrt(energy / FRAME) / VOICE_RMS;
    if (vad > 1.0f) vad = 1.0f;
    float target = vad > 0.5f ? 1.0f : FLOOR_GAIN;
    /* The gain moves across the frame, so a change of gain makes no click. */
    float start = st->gain;
    for (int i = 0; i < FRAME; i++) out[i] = in[i] * (start + (target - start) * (i + 1) / FRAME);
    st->gain = target;
    return vad;
}
