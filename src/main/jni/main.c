/*
 * The native library "main" of LanguageWay: v.saveauto cleans a recording for the search.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#define FRAME 160 /* 10 ms at 16 kHz */

static void write_wav(const char *name, const short *s, int n) {
    unsigned char h[44];
    int data = n * 2, i;
    unsigned int v[] = {data + 36, 16, 0x10001, 16000, 32000, 0x100002, data};
    int at[] = {4, 16, 20, 24, 28, 32, 40};
    FILE *f = fopen(name, "wb");
    if (f == NULL) return;
    for (i = 0; i < 4; i++) {
        h[i] = "RIFF"[i];
        h[8 + i] = "WAVE"[i];
        h[12 + i] = "fmt "[i];
        h[36 + i] = "data"[i];
    }
    for (i = 0; i < 7; i++) {
        h[at[i]] = v[i] & 0xff;
        h[at[i] + 1] = (v[i] >> 8) & 0xff;
        h[at[i] + 2] = (v[i] >> 16) & 0xff;
        h[at[i] + 3] = (v[i] >> 24) & 0xff;
    }
    fwrite(h, 1, 44, f);
    fwrite(s, 2, n, f);
    fclose(f);
}

/*
 * Reads the user.wav that save_for_play writes (46-byte header, 16 kHz mono 16-bit), writes it
 * to f_out with the background noise reduced and to f_out_2 with the silence at both ends cut,
 * each behind a 44-byte header, and returns the number of 10 ms frames in f_out_2.
 */
JNIEXPORT jstring JNICALL Java_com_dorridex_way_LanguageWay_v_saveauto(JNIEnv *env, jobject self,
        jstring f_in, jstring f_out, jstring f_out_2) {
    const char *in_name = (*env)->GetStringUTFChars(env, f_in, NULL);
    const char *out_name = (*env)->GetStringUTFChars(env, f_out, NULL);
    const char *out_name_2 = (*env)->GetStringUTFChars(env, f_out_2, NULL);
    FILE *f = fopen(in_name, "rb");
    long size = 0;
    int n = 0, frames, i, j, first = -1, last = -1;
    short *s = NULL;
    double *rms, noise = 0, peak = 0, mean = 0, thr;
    char count[16];

    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        size = ftell(f) - 46;
        if (size > 0) {
            s = malloc(size);
            fseek(f, 46, SEEK_SET);
            n = fread(s, 2, size / 2, f);
        }
        fclose(f);
    }
    frames = n / FRAME;
    rms = calloc(frames + 1, sizeof(double));
    for (i = 0; i < n; i++) mean += s[i];
    if (n > 0) mean /= n;
    for (i = 0; i < frames; i++) {
        for (j = 0; j < FRAME; j++) {
            double x = s[i * FRAME + j] - mean;
            rms[i] += x * x;
        }
        rms[i] = sqrt(rms[i] / FRAME);
        if (rms[i] > peak) peak = rms[i];
    }
    /* the background is the level of the first 10 frames, taken before the speech began */
    for (i = 0; i < frames && i < 10; i++) noise += rms[i] / (frames < 10 ? frames : 10);
    /* each frame is scaled down by the share the background has in it */
    for (i = 0; i < frames; i++) {
        double gain = rms[i] > noise ? 1 - noise / rms[i] : 0;
        for (j = 0; j < FRAME; j++) s[i * FRAME + j] = (short) ((s[i * FRAME + j] - mean) * gain);
    }
    write_wav(out_name, s, frames * FRAME);
    /* speech is every frame from the first to the last that stands out of the background */
    thr = noise * 3 + peak * 0.05;
    for (i = 0; i < frames; i++) {
        if (rms[i] > thr) {
            if (first < 0) first = i;
            last = i;
        }
    }
    if (first < 0) first = last = frames;
    else last++;
    write_wav(out_name_2, s + first * FRAME, (last - first) * FRAME);
    sprintf(count, "%d", last - first);
    free(s);
    free(rms);
    (*env)->ReleaseStringUTFChars(env, f_in, in_name);
    (*env)->ReleaseStringUTFChars(env, f_out, out_name);
    (*env)->ReleaseStringUTFChars(env, f_out_2, out_name_2);
    return (*env)->NewStringUTF(env, count);
}
