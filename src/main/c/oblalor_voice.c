/* JNI side of com.valsaza.webrtc.audio.VoiceDenoiser: one RNNoise state per denoiser. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct DenoiseState DenoiseState;
DenoiseState *rnnoise_create(void *model);
void rnnoise_destroy(DenoiseState *st);
float rnnoise_process_frame(DenoiseState *st, float *out, const float *in);

typedef struct {
    DenoiseState *st;
    int rate;
} Voice;

JNIEXPORT jlong JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_nativeCreate(JNIEnv *env, jclass cls) {
    Voice *voice = calloc(1, sizeof(Voice));
    if (voice == NULL) return 0;
    voice->st = rnnoise_create(NULL);
    if (voice->st == NULL) {
        free(voice);
        return 0;
    }
    return (jlong) (intptr_t) voice;
}

JNIEXPORT void JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_nativeDestroy(JNIEnv *env, jclass cls, jlong state) {
    Voice *voice = (Voice *) (intptr_t) state;
    rnnoise_destroy(voice->st);
    free(voice);
}

JNIEXPORT jboolean JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_nativeConfigure(JNIEnv *env, jclass cls, jlong state, jint rate) {
    ((Voice *) (intptr_t) state)->rate = rate;
    return JNI_TRUE;
}

/* A new state forgets the noise that the old one had learnt. */
JNIEXPORT void JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_nativeReset(JNIEnv *env, jclass cls, jlong state) {
    Voice *voice = (Voice *) (intptr_t) state;
    DenoiseState *fresh = rnnoise_create(NULL);
    if (fresh == NULL) return;
    rnnoise_destroy(voice->st);
    voice->st = fresh;
}

/* RNNoise works on 10 ms at 48000 Hz only; anything else is left to the caller as a bypass. */
JNIEXPORT jboolean JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_nativeProcess(JNIEnv *env, jclass cls, jlong state, jobject data, jint samples, jint rate) {
    Voice *voice = (Voice *) (intptr_t) state;
    float *frame = (*env)->GetDirectBufferAddress(env, data);
    if (frame == NULL || samples != 480 || rate != 48000 || voice->rate != 48000) return JNI_FALSE;
    rnnoise_process_frame(voice->st, frame, frame);
    return JNI_TRUE;
}
