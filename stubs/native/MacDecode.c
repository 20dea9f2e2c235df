/*
 * Stand-in for the app's missing native library MacDecode (see README): written from its callers,
 * it does the work of com.ralnenix.equa.Equalizer (a 10-band equaliser on 16-bit PCM) and of
 * com.ralnenix.kalaok.Kalaok (karaoke: the centre, where the voice sits, is taken out of a
 * stereo buffer). Plain C; Maven builds it with gcc into target/native/libMacDecode.so.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define BANDS 10
#define SLOTS 16

/* octave centre frequencies of the bands, in Hz */
static const double centre[BANDS] = { 31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000 };

/* one equaliser: a peaking biquad per band, with state per band and channel (at most two) */
typedef struct {
	int bands, rate, dirty;
	float gain[BANDS]; /* dB */
	double b0[BANDS], b1[BANDS], b2[BANDS], a1[BANDS], a2[BANDS];
	double z[BANDS][2][2];
} eq_t;

/* Equalizer.mNativeEqualizerInJavaObj holds a slot number + 1, 0 for none */
static eq_t *slots[SLOTS];

static jfieldID handle(JNIEnv *env, jobject obj) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mNativeEqualizerInJavaObj", "I");
}

static eq_t *get(JNIEnv *env, jobject obj) {
	jint h = (*env)->GetIntField(env, obj, handle(env, obj));
	return h > 0 && h <= SLOTS ? slots[h - 1] : NULL;
}

JNIEXPORT void JNICALL Java_com_ralnenix_equa_Equalizer_Destroy(JNIEnv *env, jobject obj) {
	jint h = (*env)->GetIntField(env, obj, handle(env, obj));
	if (h > 0 && h <= SLOTS) {
		free(slots[h - 1]);
		slots[h - 1] = NULL;
	}
	(*env)->SetIntField(env, obj, handle(env, obj), 0);
}

JNIEXPORT void JNICALL Java_com_ralnenix_equa_Equalizer_Intialize(JNIEnv *env, jobject obj, jint bands) {
	Java_com_ralnenix_equa_Equalizer_Destroy(env, obj);
	for (int i = 0; i < SLOTS; i++) {
		if (slots[i] == NULL) {
			slots[i] = calloc(1, sizeof(eq_t));
			slots[i]->bands = bands < 0 ? 0 : bands > BANDS ? BANDS : bands;
			(*env)->SetIntField(env, obj, handle(env, obj), i + 1);
			return;
		}
	}
}

JNIEXPORT void JNICALL Java_com_ralnenix_equa_Equalizer_SetBandValue(JNIEnv *env, jobject obj, jint band, jfloat db) {
	eq_t *e = get(env, obj);
	if (e != NULL && band >= 0 && band < BANDS) {
		e->gain[band] = db;
		e->dirty = 1;
	}
}

JNIEXPORT jint JNICALL Java_com_ralnenix_equa_Equalizer_SliderValue2DB(JNIEnv *env, jobject obj, jint value) {
	/* the sliders already move in dB */
	return value < -20 ? -20 : value > 20 ? 20 : value;
}

/* peaking filter with the band's gain at its centre and an octave's width */
static void coefficients(eq_t *e, int rate) {
	for (int b = 0; b < BANDS; b++) {
		double a = pow(10, e->gain[b] / 40.0), w = 2 * M_PI * centre[b] / rate;
		double alpha = sin(w) / (2 * M_SQRT2), a0 = 1 + alpha / a;
		e->b0[b] = (1 + alpha * a) / a0;
		e->b1[b] = e->a1[b] = -2 * cos(w) / a0;
		e->b2[b] = (1 - alpha * a) / a0;
		e->a2[b] = (1 - alpha / a) / a0;
	}
	if (e->rate != rate) {
		for (int b = 0; b < BANDS; b++)
			e->z[b][0][0] = e->z[b][0][1] = e->z[b][1][0] = e->z[b][1][1] = 0;
		e->rate = rate;
	}
	e->dirty = 0;
}

JNIEXPORT void JNICALL Java_com_ralnenix_equa_Equalizer_DoEqualizer(JNIEnv *env, jobject obj, jbyteArray in,
		jint size, jint rate, jint channels, jbyteArray out) {
	eq_t *e = get(env, obj);
	jsize n = (*env)->GetArrayLength(env, in), m = (*env)->GetArrayLength(env, out);
	if (size < n) n = size;
	if (m < n) n = m;
	if (n <= 0) return;
	jbyte *src = (*env)->GetByteArrayElements(env, in, NULL), *dst = (*env)->GetByteArrayElements(env, out, NULL);
	int ch = channels == 2 ? 2 : 1;
	if (e != NULL && rate > 0 && (e->dirty || e->rate != rate)) coefficients(e, rate);
	for (jsize i = 0; i + 1 < n; i += 2) {
		double x = (short) ((unsigned char) src[i] | (unsigned char) src[i + 1] << 8);
		for (int b = 0; e != NULL && rate > 0 && b < e->bands; b++) {
			if (e->gain[b] == 0 || centre[b] >= rate / 2) continue;
			double *z = e->z[b][(i / 2) % ch], y = e->b0[b] * x + z[0];
			z[0] = e->b1[b] * x - e->a1[b] * y + z[1];
			z[1] = e->b2[b] * x - e->a2[b] * y;
			x = y;
		}
		int s = (int) lrint(x);
		s = s > 32767 ? 32767 : s < -32768 ? -32768 : s;
		dst[i] = (jbyte) s;
		dst[i + 1] = (jbyte) (s >> 8);
	}
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, dst, 0);
}

/* interleaved stereo PCM16 in place: both channels become (left - right) / 2, which drops what
 * the two share (the voice, mixed to the centre) and keeps the accompaniment spread to the sides */
JNIEXPORT void JNICALL Java_com_ralnenix_kalaok_Kalaok_process(JNIEnv *env, jobject obj, jbyteArray data) {
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
	for (jsize i = 0; i + 3 < n; i += 4) {
		int l = (short) ((unsigned char) p[i] | (unsigned char) p[i + 1] << 8);
		int r = (short) ((unsigned char) p[i + 2] | (unsigned char) p[i + 3] << 8);
		int s = (l - r) / 2;
		p[i] = p[i + 2] = (jbyte) s;
		p[i + 1] = p[i + 3] = (jbyte) (s >> 8);
	}
	(*env)->ReleaseByteArrayElements(env, data, p, 0);
}
