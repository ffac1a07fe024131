/*
 * Stand-in for the native video library "video" (libvideo.so, the JNI side of
 * com.jalvatra.video.Video), which can't be had here. Plain C with the natives the app calls.
 * The sender checks its encoder settings and takes camera frames (NV21); the receiver keeps its
 * decoder's codec and gives frames as ARGB pixels. There is no network and no codec: a frame the
 * sender takes goes, with its size and codec, through a small buffer that the receiver reads, as
 * if the far end sent back what it got (a loop-back).
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <time.h>

#define SLOTS 3

typedef struct {
	int width, height, codec;
	unsigned char *data;
} frame_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t arrived = PTHREAD_COND_INITIALIZER;

static struct {
	int on, width, height, codec;
} sender;

static struct {
	int on, stopped, codec;
} receiver;

/* the frames sent and not yet read, oldest at head; when full the oldest is dropped */
static frame_t frames[SLOTS];
static int head, count;

static void drop_oldest(void)
{
	free(frames[head].data);
	head = (head + 1) % SLOTS;
	count--;
}

/* With the lock held: waits up to a second for a frame; 0 if none came or the receiver stopped. */
static int wait_frame(void)
{
	struct timespec until;
	clock_gettime(CLOCK_REALTIME, &until);
	until.tv_sec += 1;
	while (count == 0 && !receiver.stopped)
		if (pthread_cond_timedwait(&arrived, &lock, &until) == ETIMEDOUT)
			break;
	return receiver.on && count > 0 && !receiver.stopped;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverInit(JNIEnv *env, jclass cls, jint codec)
{
	if (codec < 1 || codec > 3)
		return -1;
	pthread_mutex_lock(&lock);
	receiver.on = 1;
	receiver.stopped = 0;
	receiver.codec = codec;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverStop(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	receiver.stopped = 1;
	pthread_cond_broadcast(&arrived);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_receiverFree(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	receiver.on = 0;
	receiver.codec = 0;
	pthread_mutex_unlock(&lock);
}

/* The size of the stream is known from its first frame. */
static jint frame_size(int height)
{
	jint size;
	pthread_mutex_lock(&lock);
	size = wait_frame() ? (height ? frames[head].height : frames[head].width) : 0;
	pthread_mutex_unlock(&lock);
	return size;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetWidth(JNIEnv *env, jclass cls)
{
	return frame_size(0);
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_receiverGetHeight(JNIEnv *env, jclass cls)
{
	return frame_size(1);
}

static int clamp(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* Takes the oldest frame into buf as ARGB pixels (NV21 to RGB, BT.601). */
JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_readFrame(JNIEnv *env, jclass cls, jintArray buf, jboolean autoAdjust)
{
	frame_t f;
	jint *pixels;
	int x, y;

	pthread_mutex_lock(&lock);
	if (!wait_frame() || frames[head].codec != receiver.codec
			|| (*env)->GetArrayLength(env, buf) < frames[head].width * frames[head].height) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	f = frames[head];
	frames[head].data = NULL;
	drop_oldest();
	pthread_mutex_unlock(&lock);

	pixels = (*env)->GetIntArrayElements(env, buf, NULL);
	for (y = 0; y < f.height; y++)
		for (x = 0; x < f.width; x++) {
			int c = f.data[y * f.width + x] - 16;
			const unsigned char *vu = f.data + f.width * f.height + (y / 2) * f.width + (x & ~1);
			int v = vu[0] - 128, u = vu[1] - 128;
			c = c < 0 ? 0 : 298 * c;
			pixels[y * f.width + x] = (jint) (0xff000000u | clamp((c + 409 * v + 128) >> 8) << 16
					| clamp((c - 100 * u - 208 * v + 128) >> 8) << 8 | clamp((c + 516 * u + 128) >> 8));
		}
	(*env)->ReleaseIntArrayElements(env, buf, pixels, 0);
	free(f.data);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_senderInit(JNIEnv *env, jclass cls, jstring serverAddr,
		jint serverPort, jint localWidth, jint localHeight, jint localFrameRate, jint localCodecId,
		jint localBitRate, jint payloadType, jboolean autoAdjust, jint deviceOrientation)
{
	if (serverAddr == NULL || serverPort <= 0 || serverPort > 65535 || localWidth <= 0 || localHeight <= 0
			|| localFrameRate <= 0 || localCodecId < 1 || localCodecId > 3)
		return -1;
	pthread_mutex_lock(&lock);
	sender.width = localWidth;
	sender.height = localHeight;
	sender.codec = localCodecId;
	sender.on = 1;
	/* a new stream: what the last one left is gone */
	while (count > 0)
		drop_oldest();
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_jalvatra_video_Video_senderFree(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	sender.on = 0;
	pthread_mutex_unlock(&lock);
}

/* Takes a camera frame (NV21, width x height x 1.5 bytes) and sends it. */
JNIEXPORT jint JNICALL Java_com_jalvatra_video_Video_writeFrame(JNIEnv *env, jclass cls, jbyteArray data, jint length)
{
	int size;
	unsigned char *copy;

	pthread_mutex_lock(&lock);
	size = sender.width * sender.height * 3 / 2;
	if (!sender.on || length < size || (*env)->GetArrayLength(env, data) < size
			|| (copy = malloc(size)) == NULL) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) copy);
	if (count == SLOTS)
		drop_oldest();
	frames[(head + count) % SLOTS] = (frame_t) { sender.width, sender.height, sender.codec, copy };
	count++;
	pthread_cond_broadcast(&arrived);
	pthread_mutex_unlock(&lock);
	return size;
}
