/*
 * Stand-in for the RNNoise library (served by no registry): its three calls, as a plain energy
 * noise gate on frames of 480 floats in 16-bit range. The voice probability grows with the
 * frame's RMS level; below one half the gain falls to a tenth, so quiet noise is damped.
 */
#include <math.h>
#include <stdlib.h>

typedef struct DenoiseState {
    float gain;
} DenoiseState;

DenoiseState *rnnoise_create(void *model) {
    DenoiseState *st = malloc(sizeof(DenoiseState));
    if (st != NULL) st->gain = 1;
    return st;
}

void rnnoise_destroy(DenoiseState *st) {
    free(st);
}

float rnnoise_process_frame(DenoiseState *st, float *out, const float *in) {
    double energy = 0;
    for (int i = 0; i < 480; i++) energy += (double) in[i] * in[i];
    float vad = fminf(1, sqrt(energy / 480) / 1000);
    float start = st->gain;
    st->gain = vad > 0.5f ? 1 : 0.1f;
    /* The gain moves across the frame, so a change makes no click. */
    for (int i = 0; i < 480; i++) out[i] = in[i] * (start + (st->gain - start) * (i + 1) / 480);
    return vad;
}
