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

#define VOICE(state) ((Voice *) (intptr_t) (state))
#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_valsaza_webrtc_audio_VoiceDenoiser_##name

NATIVE(jlong, nativeCreate)(JNIEnv *env, jclass cls) {
    Voice *voice = calloc(1, sizeof(Voice));
    if (voice != NULL && (voice->st = rnnoise_create(NULL)) == NULL) {
        free(voice);
        return 0;
    }
    return (jlong) (intptr_t) voice;
}

NATIVE(void, nativeDestroy)(JNIEnv *env, jclass cls, jlong state) {
    rnnoise_destroy(VOICE(state)->st);
    free(VOICE(state));
}

NATIVE(jboolean, nativeConfigure)(JNIEnv *env, jclass cls, jlong state, jint rate) {
    VOICE(state)->rate = rate;
    return JNI_TRUE;
}

NATIVE(void, nativeReset)(JNIEnv *env, jclass cls, jlong state) {
    rnnoise_destroy(VOICE(state)->st);
    VOICE(state)->st = rnnoise_create(NULL);
}

/* RNNoise takes 10 ms at 48000 Hz only; anything else is left to the caller as a bypass. */
NATIVE(jboolean, nativeProcess)(JNIEnv *env, jclass cls, jlong state, jobject data, jint samples, jint rate) {
    float *frame = (*env)->GetDirectBufferAddress(env, data);
    if (frame == NULL || samples != 480 || rate != 48000 || VOICE(state)->rate != 48000) return JNI_FALSE;
    rnnoise_process_frame(VOICE(state)->st, frame, frame);
    return JNI_TRUE;
}
