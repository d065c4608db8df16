/*
 * Stand-in for the maker's native audio codec library libAudioEngine.so, behind the private
 * natives of com.hikvision.audio.AudioCodec; not the vendor's code.
 *
 * It hands out ports from a fixed table. Each port keeps its encoder and decoder (open or not,
 * with their codec type), the parameters set through SetAudioParam (the AudioCodecParam fields
 * nCodecType, nSampleRate, nBitRate, nVolume, nBitWidth, nChannel), the volume, the intercom
 * type and the AMer / AEC / AGC / fast denoise / write-file switches.
 *
 * The encoder and decoder pass audio through unchanged: the output holds the input bytes (as
 * many as fit the output array) and the return value is their count.
 *
 * Return codes: 0 success; -2147483645 bad port or parameter; -2147483644 encoder or decoder
 * not opened. GetPort returns -1 when every port is taken.
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <string.h>

#define MAX_PORTS 32

#define AUDIO_OK 0
#define AUDIO_ERR_PARAM (-2147483645)
#define AUDIO_ERR_NOT_OPEN (-2147483644)

typedef struct {
    int open;
    int type;
} Coder;

typedef struct {
    int used;
    Coder encoder;
    Coder decoder;
    int codecType;
    int sampleRate;
    int bitRate;
    int volume;
    int bitWidth;
    int channel;
    int aecRefIndex;
    int writeFile;
    int intercomType;
    int amer;
    int aecHF;
    int agc;
    int fastDenoise;
} AudioPort;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static AudioPort g_ports[MAX_PORTS];

/* 加锁并取得已分配的端口（无效时为 NULL）；调用者用完后 unlock() */
static AudioPort *lock_port(jint port) {
    pthread_mutex_lock(&g_lock);
    if (port < 0 || port >= MAX_PORTS || !g_ports[port].used) {
        return NULL;
    }
    return &g_ports[port];
}

static jint unlock(jint res) {
    pthread_mutex_unlock(&g_lock);
    return res;
}

static int valid_type(jint type) {
    return type >= 0 && type <= 8;
}

/* 透传：把输入字节复制到输出数组，返回复制的字节数 */
static jint pass_through(JNIEnv *env, jbyteArray in, jint len, jbyteArray out) {
    if (in == NULL || out == NULL || len < 0 || len > (*env)->GetArrayLength(env, in)) {
        return AUDIO_ERR_PARAM;
    }
    jint outLen = (*env)->GetArrayLength(env, out);
    jint n = len < outLen ? len : outLen;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_GetPort(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_PORTS; i++) {
        if (!g_ports[i].used) {
            memset(&g_ports[i], 0, sizeof(AudioPort));
            g_ports[i].used = 1;
            g_ports[i].volume = 50;
            return unlock(i);
        }
    }
    return unlock(-1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_FreePort(JNIEnv *env, jobject self, jint port) {
    AudioPort *p = lock_port(port);
    if (p == NULL) {
        return unlock(AUDIO_ERR_PARAM);
    }
    memset(p, 0, sizeof(AudioPort));
    return unlock(AUDIO_OK);
}

/* 端口的编码器（encoder 非 0）或解码器 */
static Coder *coder_of(AudioPort *p, int encoder) {
    return encoder ? &p->encoder : &p->decoder;
}

static jint open_coder(jint port, int encoder, jint type) {
    AudioPort *p = lock_port(port);
    if (p == NULL || !valid_type(type)) {
        return unlock(AUDIO_ERR_PARAM);
    }
    coder_of(p, encoder)->open = 1;
    coder_of(p, encoder)->type = type;
    return unlock(AUDIO_OK);
}

/* 编码器或解码器已打开时透传数据 */
static jint code_data(JNIEnv *env, jint port, int encoder, jbyteArray in, jint len, jbyteArray out) {
    AudioPort *p = lock_port(port);
    jint res = unlock(p == NULL ? AUDIO_ERR_PARAM : (coder_of(p, encoder)->open ? AUDIO_OK : AUDIO_ERR_NOT_OPEN));
    return res != AUDIO_OK ? res : pass_through(env, in, len, out);
}

static jint close_coder(jint port, int encoder) {
    AudioPort *p = lock_port(port);
    if (p == NULL) {
        return unlock(AUDIO_ERR_PARAM);
    }
    jint res = coder_of(p, encoder)->open ? AUDIO_OK : AUDIO_ERR_NOT_OPEN;
    coder_of(p, encoder)->open = 0;
    return unlock(res);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAudioEncoder(JNIEnv *env, jobject self, jint port, jint type) {
    return open_coder(port, 1, type);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_EncodeAudioData(JNIEnv *env, jobject self, jint port,
        jbyteArray audioBuffer, jint readBytes, jbyteArray encOutBuffer) {
    return code_data(env, port, 1, audioBuffer, readBytes, encOutBuffer);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAudioDecoder(JNIEnv *env, jobject self, jint port, jint type) {
    return open_coder(port, 0, type);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_DecodeAudioData(JNIEnv *env, jobject self, jint port,
        jbyteArray decInBuffer, jint nDecInBufferSize, jbyteArray decOutBuffer) {
    return code_data(env, port, 0, decInBuffer, nDecInBufferSize, decOutBuffer);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_CloseAudioEncoder(JNIEnv *env, jobject self, jint port) {
    return close_coder(port, 1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_CloseAudioDecoder(JNIEnv *env, jobject self, jint port) {
    return close_coder(port, 0);
}

static jint int_field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetAudioParam(JNIEnv *env, jobject self, jint port, jobject param) {
    if (param == NULL) {
        return AUDIO_ERR_PARAM;
    }
    jclass cls = (*env)->GetObjectClass(env, param);
    jint codecType = int_field(env, param, cls, "nCodecType");
    AudioPort *p = lock_port(port);
    if (p == NULL || !valid_type(codecType)) {
        return unlock(AUDIO_ERR_PARAM);
    }
    p->codecType = codecType;
    p->sampleRate = int_field(env, param, cls, "nSampleRate");
    p->bitRate = int_field(env, param, cls, "nBitRate");
    p->volume = int_field(env, param, cls, "nVolume");
    p->bitWidth = int_field(env, param, cls, "nBitWidth");
    p->channel = int_field(env, param, cls, "nChannel");
    return unlock(AUDIO_OK);
}

/* 端口有效时把 value 写入该端口 offset 处的成员 */
static jint set_switch(jint port, size_t offset, int value) {
    AudioPort *p = lock_port(port);
    if (p != NULL) {
        *(int *) ((char *) p + offset) = value;
    }
    return unlock(p == NULL ? AUDIO_ERR_PARAM : AUDIO_OK);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetAecBufRefIndex(JNIEnv *env, jobject self, jint port, jint nTimeInterval) {
    if (nTimeInterval < 0) {
        return AUDIO_ERR_PARAM;
    }
    return set_switch(port, offsetof(AudioPort, aecRefIndex), nTimeInterval);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetWriteFile(JNIEnv *env, jobject self, jint port, jboolean bIsWrite) {
    return set_switch(port, offsetof(AudioPort, writeFile), bIsWrite ? 1 : 0);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetVolume(JNIEnv *env, jobject self, jint port, jint nVolume) {
    if (nVolume < 0 || nVolume > 100) {
        return AUDIO_ERR_PARAM;
    }
    return set_switch(port, offsetof(AudioPort, volume), nVolume);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAMer(JNIEnv *env, jobject self, jint port) {
    return set_switch(port, offsetof(AudioPort, amer), 1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_SetIntercomType(JNIEnv *env, jobject self, jint port, jint nType) {
    /* 0 半双工，1 全双工 */
    if (nType != 0 && nType != 1) {
        return AUDIO_ERR_PARAM;
    }
    return set_switch(port, offsetof(AudioPort, intercomType), nType);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAecHF(JNIEnv *env, jobject self, jint port) {
    return set_switch(port, offsetof(AudioPort, aecHF), 1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_OpenAGC(JNIEnv *env, jobject self, jint port) {
    return set_switch(port, offsetof(AudioPort, agc), 1);
}

JNIEXPORT jint JNICALL Java_com_hikvision_audio_AudioCodec_FastDenoiseMode(JNIEnv *env, jobject self, jint port, jboolean bIsFastDenoise) {
    return set_switch(port, offsetof(AudioPort, fastDenoise), bIsFastDenoise ? 1 : 0);
}
