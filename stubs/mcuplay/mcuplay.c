/*
 * Stand-in for the native RTSP video player libmcuplay_2.so that com.zj.pub.mcu.JniRealtimePlayer
 * loads with System.loadLibrary("mcuplay_2"). It decodes no stream: after init, connect and play
 * it hands out frames of the size given to rp_initilaze, each one plain colour, 25 a second.
 * The pom builds it with gcc into ${native.dir}, which is on java.library.path for the tests.
 *
 * Return values, as JniRealtimePlayer reads them: rp_initilaze and rp_createRtspConn give 1 on
 * success and 0 on failure; rp_play, rp_capture, rp_startRecord, rp_stopRecord, rp_stop and
 * rp_destroy give 0 on success and -1 on failure. rp_getData gives a byte array whose byte 0 is
 * 1 when a frame follows: then bytes 1..w*h*3 are the frame's 24-bit BGR pixels, rows of the
 * width asked without padding, as the Java side puts its 54-byte BMP header in front of them.
 * With no frame (not playing) it gives the one byte 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define FRAME_NS 40000000L	/* 25 frames a second */

static const unsigned char colour[3] = { 0xC0, 0x80, 0x40 };	/* B, G, R */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int width, height, connected, playing;
static unsigned char *frame;	/* flag byte and pixels, as rp_getData hands them out */
static FILE *record;
static struct timespec last;

static void put32(unsigned char *p, unsigned int v)
{
	p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static int with_path(JNIEnv *env, jstring path, const char *mode, FILE **out)
{
	const char *s;

	if (path == NULL)
		return -1;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	if (s == NULL)
		return -1;
	*out = fopen(s, mode);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return *out == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1initilaze(JNIEnv *env, jobject obj, jint w, jint h)
{
	unsigned char *f;
	long i, n;

	if (w <= 0 || h <= 0)
		return 0;
	n = (long) w * h * 3;
	f = malloc(n + 1);
	if (f == NULL)
		return 0;
	f[0] = 1;
	for (i = 0; i < n; i++)
		f[1 + i] = colour[i % 3];
	pthread_mutex_lock(&lock);
	free(frame);
	frame = f;
	width = w;
	height = h;
	connected = playing = 0;
	pthread_mutex_unlock(&lock);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1createRtspConn(JNIEnv *env, jobject obj, jstring url)
{
	const char *s;
	int ok;

	if (url == NULL)
		return 0;
	s = (*env)->GetStringUTFChars(env, url, NULL);
	if (s == NULL)
		return 0;
	ok = strncasecmp(s, "rtsp://", 7) == 0 && s[7] != '\0';
	(*env)->ReleaseStringUTFChars(env, url, s);
	pthread_mutex_lock(&lock);
	ok = ok && frame != NULL;
	connected = ok;
	pthread_mutex_unlock(&lock);
	return ok;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1play(JNIEnv *env, jobject obj)
{
	int r;

	pthread_mutex_lock(&lock);
	playing = connected;
	r = playing ? 0 : -1;
	clock_gettime(CLOCK_MONOTONIC, &last);
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1getData(JNIEnv *env, jobject obj)
{
	struct timespec now, wait;
	long ns, n;
	jbyteArray a;
	jbyte none = 0;

	/* a real stream gives the next frame when it has come: wait for the frame's turn */
	clock_gettime(CLOCK_MONOTONIC, &now);
	pthread_mutex_lock(&lock);
	ns = (now.tv_sec - last.tv_sec) * 1000000000L + (now.tv_nsec - last.tv_nsec);
	pthread_mutex_unlock(&lock);
	if (ns < FRAME_NS) {
		wait.tv_sec = 0;
		wait.tv_nsec = FRAME_NS - ns;
		nanosleep(&wait, NULL);
	}
	pthread_mutex_lock(&lock);
	clock_gettime(CLOCK_MONOTONIC, &last);
	if (!playing) {
		pthread_mutex_unlock(&lock);
		a = (*env)->NewByteArray(env, 1);
		if (a != NULL)
			(*env)->SetByteArrayRegion(env, a, 0, 1, &none);
		return a;
	}
	n = (long) width * height * 3 + 1;
	a = (*env)->NewByteArray(env, n);
	if (a != NULL)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) frame);
	pthread_mutex_unlock(&lock);
	return a;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1playHeight(JNIEnv *env, jobject obj)
{
	return height;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1playWidth(JNIEnv *env, jobject obj)
{
	return width;
}

/* writes the current frame as a 24-bit BMP file */
JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1capture(JNIEnv *env, jobject obj, jstring filepath)
{
	unsigned char head[54] = { 'B', 'M' };
	static const unsigned char pad[3];
	FILE *f;
	long row, stride;
	int y, r = 0;

	pthread_mutex_lock(&lock);
	if (!playing || with_path(env, filepath, "wb", &f) != 0) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	row = (long) width * 3;
	stride = (row + 3) & ~3L;
	put32(head + 2, 54 + stride * height);
	put32(head + 10, 54);
	put32(head + 14, 40);
	put32(head + 18, width);
	put32(head + 22, height);
	head[26] = 1;
	head[28] = 24;
	put32(head + 34, stride * height);
	put32(head + 38, 2835);
	put32(head + 42, 2835);
	if (fwrite(head, 1, 54, f) != 54)
		r = -1;
	for (y = 0; y < height && r == 0; y++)
		if (fwrite(frame + 1 + y * row, 1, row, f) != (size_t) row
				|| fwrite(pad, 1, stride - row, f) != (size_t) (stride - row))
			r = -1;
	if (fclose(f) != 0)
		r = -1;
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1stop(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	playing = connected = 0;
	if (record != NULL) {
		fclose(record);
		record = NULL;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1destroy(JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	playing = connected = 0;
	if (record != NULL) {
		fclose(record);
		record = NULL;
	}
	free(frame);
	frame = NULL;
	width = height = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* starts a .3gp recording: the file gets its ftyp box and is closed by rp_stopRecord */
JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1startRecord(JNIEnv *env, jobject obj, jstring filepath)
{
	static const unsigned char ftyp[20] = { 0, 0, 0, 20, 'f', 't', 'y', 'p', '3', 'g', 'p', '4',
			0, 0, 0, 0, '3', 'g', 'p', '4' };
	FILE *f;
	int r = 0;

	pthread_mutex_lock(&lock);
	if (!playing || record != NULL || with_path(env, filepath, "wb", &f) != 0) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	if (fwrite(ftyp, 1, sizeof ftyp, f) != sizeof ftyp) {
		fclose(f);
		r = -1;
	} else {
		record = f;
	}
	pthread_mutex_unlock(&lock);
	return r;
}

JNIEXPORT jint JNICALL Java_com_zj_pub_mcu_JniRealtimePlayer_rp_1stopRecord(JNIEnv *env, jobject obj)
{
	int r;

	pthread_mutex_lock(&lock);
	if (record == NULL) {
		r = -1;
	} else {
		r = fclose(record) == 0 ? 0 : -1;
		record = NULL;
	}
	pthread_mutex_unlock(&lock);
	return r;
}
