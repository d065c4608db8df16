/*
 * Stand-in for the device SDK's native library libhcnetsdk.so (the part the project reaches
 * through its JNA interface HCNetSDKByJNA); not the vendor's code.
 *
 * It keeps the "Open EZVIZ user" logins: each login returns a new user id and remembers the
 * device serial (sDeviceID) it was made for. The Java device stand-in (com.hikvision.netsdk)
 * asks for that serial through NET_DVR_StandInSerialOfUser.
 *
 * Known devices: every "serial" value in the data file stubs/com/hikvision/netsdk/device-data.json
 * (path relative to the working directory; the environment variable HCNETSDK_STANDIN_DATA may
 * name another file), read at the first login.
 *
 * The struct layouts must match HCNetSDKByJNA.java field for field.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_DATA_FILE "stubs/com/hikvision/netsdk/device-data.json"

#define SERIAL_LEN 64
#define MAX_DEVICES 256
#define MAX_USERS 512

/* 错误码 */
#define NET_DVR_NOERROR 0
#define NET_DVR_NETWORK_FAIL_CONNECT 7
#define NET_DVR_PARAMETER_ERROR 17
#define NET_DVR_MAX_USERNUM 41
#define NET_DVR_USERNOTEXIST 47

typedef struct {
    char sEzvizServerAddress[129];
    unsigned short wPort;
    char sUrl[384];
    char sAccessToken[256];
    char sDeviceID[64];
    char sClientType[64];
    char sFeatureCode[129];
    char sOsVersion[64];
    char sNetType[64];
    char sSdkVersion[64];
    char sAppID[64];
} NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO;

typedef struct {
    char sSerialNumber[48];
    unsigned char byChanNum;
    unsigned char byStartChan;
    unsigned char byRes[254];
} NET_DVR_DEVICEINFO_V40;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_last_error = NET_DVR_NOERROR;

static char g_devices[MAX_DEVICES][SERIAL_LEN];
static int g_device_count = 0;
static int g_devices_loaded = 0;

static char g_user_serial[MAX_USERS][SERIAL_LEN];
static int g_user_used[MAX_USERS];

/* 以下函数都在持锁时调用 */

static int find_device(const char *serial) {
    int i;
    for (i = 0; i < g_device_count; i++) {
        if (strcmp(g_devices[i], serial) == 0) {
            return i;
        }
    }
    return -1;
}

static void add_device(const char *serial) {
    if (serial[0] == '\0' || strlen(serial) >= SERIAL_LEN || find_device(serial) >= 0
            || g_device_count >= MAX_DEVICES) {
        return;
    }
    strcpy(g_devices[g_device_count++], serial);
}

/* 从数据文件里找出每个 "serial": "..." 的值 */
static void load_devices(void) {
    const char *path = getenv("HCNETSDK_STANDIN_DATA");
    FILE *f;
    long size;
    char *text, *p;

    g_devices_loaded = 1;
    if (path == NULL || path[0] == '\0') {
        path = DEFAULT_DATA_FILE;
    }
    f = fopen(path, "rb");
    if (f == NULL) {
        return;
    }
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    text = (char *) malloc(size + 1);
    if (text == NULL) {
        fclose(f);
        return;
    }
    size = (long) fread(text, 1, size, f);
    text[size] = '\0';
    fclose(f);

    p = text;
    while ((p = strstr(p, "\"serial\"")) != NULL) {
        char serial[SERIAL_LEN];
        int n = 0;
        p += 8;
        while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') {
            p++;
        }
        if (*p != ':') {
            continue;
        }
        p++;
        while (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') {
            p++;
        }
        if (*p != '"') {
            continue;
        }
        p++;
        while (*p != '\0' && *p != '"' && n < SERIAL_LEN - 1) {
            serial[n++] = *p++;
        }
        serial[n] = '\0';
        add_device(serial);
    }
    free(text);
}

/* 把定长字段复制成以 0 结尾的串 */
static void copy_field(char *dst, size_t dst_size, const char *src, size_t src_size) {
    size_t n = 0;
    while (n < src_size && src[n] != '\0' && n < dst_size - 1) {
        dst[n] = src[n];
        n++;
    }
    dst[n] = '\0';
}

/**
 * 通过云端登录设备。成功返回非负的用户号；失败返回 -1，并设置最后错误码：
 * token 或设备号为空为 17（参数错误），设备未知为 7（连接设备失败），用户数已满为 41。
 */
int NET_DVR_CreateOpenEzvizUser(NET_DVR_OPEN_EZVIZ_USER_LOGIN_INFO *pLoginInfo,
                                NET_DVR_DEVICEINFO_V40 *pDeviceInfo) {
    char token[sizeof(pLoginInfo->sAccessToken) + 1];
    char serial[SERIAL_LEN];
    int i, user = -1;

    pthread_mutex_lock(&g_lock);
    if (!g_devices_loaded) {
        load_devices();
    }
    if (pLoginInfo == NULL) {
        g_last_error = NET_DVR_PARAMETER_ERROR;
        pthread_mutex_unlock(&g_lock);
        return -1;
    }
    copy_field(token, sizeof(token), pLoginInfo->sAccessToken, sizeof(pLoginInfo->sAccessToken));
    copy_field(serial, sizeof(serial), pLoginInfo->sDeviceID, sizeof(pLoginInfo->sDeviceID));
    if (token[0] == '\0' || serial[0] == '\0') {
        g_last_error = NET_DVR_PARAMETER_ERROR;
        pthread_mutex_unlock(&g_lock);
        return -1;
    }
    if (find_device(serial) < 0) {
        g_last_error = NET_DVR_NETWORK_FAIL_CONNECT;
        pthread_mutex_unlock(&g_lock);
        return -1;
    }
    for (i = 0; i < MAX_USERS; i++) {
        if (!g_user_used[i]) {
            user = i;
            break;
        }
    }
    if (user < 0) {
        g_last_error = NET_DVR_MAX_USERNUM;
        pthread_mutex_unlock(&g_lock);
        return -1;
    }
    g_user_used[user] = 1;
    strcpy(g_user_serial[user], serial);
    if (pDeviceInfo != NULL) {
        memset(pDeviceInfo, 0, sizeof(*pDeviceInfo));
        copy_field(pDeviceInfo->sSerialNumber, sizeof(pDeviceInfo->sSerialNumber), serial, strlen(serial));
        pDeviceInfo->byChanNum = 1;
        pDeviceInfo->byStartChan = 1;
    }
    g_last_error = NET_DVR_NOERROR;
    pthread_mutex_unlock(&g_lock);
    return user;
}

/** 注销登录；用户号无效时返回 0 并设错误码 47 */
int NET_DVR_DeleteOpenEzvizUser(int lUserID) {
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    if (lUserID >= 0 && lUserID < MAX_USERS && g_user_used[lUserID]) {
        g_user_used[lUserID] = 0;
        g_user_serial[lUserID][0] = '\0';
        g_last_error = NET_DVR_NOERROR;
        ok = 1;
    } else {
        g_last_error = NET_DVR_USERNOTEXIST;
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

int NET_DVR_GetLastError(void) {
    int error;
    pthread_mutex_lock(&g_lock);
    error = g_last_error;
    pthread_mutex_unlock(&g_lock);
    return error;
}

/* ---- 替身自己的函数，不属于设备 SDK ---- */

/**
 * 把用户号对应的设备序列号写进 buf（以 0 结尾）。返回序列号长度；用户号无效或 buf 太小时返回 -1。
 */
int NET_DVR_StandInSerialOfUser(int lUserID, char *buf, int size) {
    int len = -1;
    pthread_mutex_lock(&g_lock);
    if (lUserID >= 0 && lUserID < MAX_USERS && g_user_used[lUserID] && buf != NULL) {
        int n = (int) strlen(g_user_serial[lUserID]);
        if (n < size) {
            memcpy(buf, g_user_serial[lUserID], n + 1);
            len = n;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return len;
}
