/*
 * Stand-in for the native library libnativeim (the OKWP chat client behind
 * com.ixnotia.nativeim.ChatClient); the real library and its server are not available.
 * It implements every native method ChatClient declares over a TCP socket to the OKWP
 * stand-in server (stubs/java/stub/okwp/OkwpServer.java) and calls ChatClient's callback
 * methods from its own reader thread.
 *
 * Build:  gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *             -o libnativeim.so stubs/nativeim/nativeim.c
 *
 * Wire format (the same text heads OkwpServer.java)
 * --------------------------------------------------
 * One TCP connection per client. Every packet is a frame:
 *     u32 length (big endian, bytes that follow) | u8 command | fields
 * Field types: i8, i16, i32, i64 big endian; str and bytes = u32 length + raw bytes
 * (str is UTF-8). Time values are milliseconds since 1970; the server gives each stored
 * message a unique time, which is also its "serverMsgId".
 *
 * client -> server
 *   0x01 LOGIN       str device, str secret (password or session ticket), i64 userId
 *   0x02 MSG         i32 packetId, i64 toUserId, i16 type (101 text, 102 link, 103 image,
 *                    104 product link, 105 shop link), str preview, bytes content
 *   0x03 HISTORY     i64 peerId, i64 from, i64 to   messages between the user and peerId
 *                    with from <= time < to (to 0: no upper bound), newest first, at most
 *                    100 per request (ChatClient.sendGetHistory(targetId, serverMsgId, count):
 *                    OkwpClient passes its time range in the last two slots)
 *   0x04 USERINFO    i32 packetId, i32 n, n x i64 userId
 *   0x05 CONTACTS    (no fields)
 *   0x06 SETCONTACT  i64 userId                     adds a contact
 *   0x07 PING        (no fields)                    heartbeat, see setHeartBeat
 * server -> client
 *   0x81 LOGIN_ACK   i8 result (1 ok, 2 server unavailable, 3 wrong user or secret)
 *   0x82 MSG_ACK     i32 packetId, i8 result (1 stored, 0 refused), i64 time
 *   0x83 USER_MSG    i32 msgId, i64 fromId, i16 type, bytes content, i64 time   (live)
 *   0x84 OFFLINE_MSG same fields; sent right after LOGIN_ACK for messages that came
 *                    while the user was away
 *   0x85 HISTORY_ITEM i16 total, i16 index (1..total), i32 msgId, i64 senderId,
 *                    i64 receiverId, i16 type, bytes content, i64 time
 *   0x86 HISTORY_END i16 0, i64 userId, i64 peerId  (no (more) history)
 *   0x87 USER_INFO   i64 userId, str name, str photoUrl
 *   0x88 CONTACT     i64 userId (one frame per contact)
 *   0x89 PONG        (no fields)
 * A connection that has not logged in gets no answer to anything but LOGIN.
 *
 * Callbacks (ChatClient methods, all from the reader thread):
 *   onConnection(int)       0 after connecting, -1 when connecting failed
 *   onClose(int)            an established connection ended: the server closed it, the socket
 *                           failed, or restart()/setNetState(false) dropped it (not after stop(),
 *                           whose caller reports the disconnect itself)
 *   onUserLogin(byte), onSendMsg(int,byte,long), onUserMsg(...), onGetOffline(...),
 *   onGetHistory(total, index, msgId, senderId, receiverId, type, content, time),
 *   onEmptyHistory(short,long,long), onGetUserInfo(long,String,String), onGetContacts(long)
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <netinet/in.h>
#include <netinet/tcp.h>

#define CMD_LOGIN 0x01
#define CMD_MSG 0x02
#define CMD_HISTORY 0x03
#define CMD_USERINFO 0x04
#define CMD_CONTACTS 0x05
#define CMD_SETCONTACT 0x06
#define CMD_PING 0x07
#define RSP_LOGIN 0x81
#define RSP_MSG_ACK 0x82
#define RSP_USER_MSG 0x83
#define RSP_OFFLINE_MSG 0x84
#define RSP_HISTORY_ITEM 0x85
#define RSP_HISTORY_END 0x86
#define RSP_USER_INFO 0x87
#define RSP_CONTACT 0x88
#define RSP_PONG 0x89

#define CONNECT_TIMEOUT_MS 10000

/* One connection and its reader thread. */
typedef struct conn {
    int fd;
    pthread_t thread;
    volatile int running;     /* reader thread still running */
    volatile int connected;   /* socket connected */
    volatile int stopping;    /* closed on request */
    volatile int notify_close; /* closed by restart()/setNetState(false): onClose all the same */
    volatile int self_free;   /* stopped from its own reader thread: the reader frees it */
    char host[256];
    int port;
} conn_t;

static JavaVM *g_vm = NULL;
static jobject g_client = NULL;
static jmethodID m_onConnection, m_onClose, m_onLogPrint, m_onUserLogin, m_onSendMsg, m_onUserMsg,
        m_onGetHistory, m_onEmptyHistory, m_onGetOffline, m_onGetUserInfo, m_onGetContacts;
static jclass g_string_class = NULL;
static jmethodID m_string_ctor, m_string_getBytes;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;   /* g_conn, host and socket writes */
static pthread_mutex_t g_ctl = PTHREAD_MUTEX_INITIALIZER;    /* one start/stop at a time */
static conn_t *g_conn = NULL;
static char g_host[256] = "";
static int g_port = 0;
static int g_packet_id = 0;
static int g_msg_size = 16 * 1024 * 1024;
static int g_heart_time = 0, g_response_time = 0;

/* ---------- byte buffers ---------- */

typedef struct {
    unsigned char *data;
    size_t len, cap;
} buf_t;

static void buf_put(buf_t *b, const void *p, size_t n) {
    if (b->len + n > b->cap) {
        size_t cap = b->cap ? b->cap * 2 : 256;
        while (cap < b->len + n) cap *= 2;
        b->data = realloc(b->data, cap);
        b->cap = cap;
    }
    memcpy(b->data + b->len, p, n);
    b->len += n;
}

static void put_u8(buf_t *b, int v) { unsigned char c = (unsigned char) v; buf_put(b, &c, 1); }
static void put_i16(buf_t *b, int v) { unsigned char c[2] = {(unsigned char) (v >> 8), (unsigned char) v}; buf_put(b, c, 2); }
static void put_i32(buf_t *b, int32_t v) {
    unsigned char c[4];
    for (int i = 0; i < 4; i++) c[i] = (unsigned char) ((uint32_t) v >> (24 - 8 * i));
    buf_put(b, c, 4);
}
static void put_i64(buf_t *b, int64_t v) {
    unsigned char c[8];
    for (int i = 0; i < 8; i++) c[i] = (unsigned char) ((uint64_t) v >> (56 - 8 * i));
    buf_put(b, c, 8);
}
static void put_bytes(buf_t *b, const void *p, size_t n) { put_i32(b, (int32_t) n); if (n) buf_put(b, p, n); }

typedef struct {
    const unsigned char *p;
    size_t left;
    int bad;
} rd_t;

static int64_t get_n(rd_t *r, int n) {
    if (r->left < (size_t) n) { r->bad = 1; return 0; }
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = (v << 8) | r->p[i];
    r->p += n;
    r->left -= n;
    if (n == 1) return (int8_t) v;
    if (n == 2) return (int16_t) v;
    if (n == 4) return (int32_t) v;
    return (int64_t) v;
}

static const unsigned char *get_bytes(rd_t *r, int32_t *len) {
    int32_t n = (int32_t) get_n(r, 4);
    if (r->bad || n < 0 || r->left < (size_t) n) { r->bad = 1; *len = 0; return NULL; }
    const unsigned char *p = r->p;
    r->p += n;
    r->left -= n;
    *len = n;
    return p;
}

/* ---------- JNI helpers ---------- */

static void check_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Java String from UTF-8 bytes (new String(bytes, "UTF-8")), so any character survives. */
static jstring new_string(JNIEnv *env, const unsigned char *p, int32_t n) {
    jbyteArray arr = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) p);
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jstring s = (jstring) (*env)->NewObject(env, g_string_class, m_string_ctor, arr, cs);
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cs);
    return s;
}

/* UTF-8 bytes of a Java String (s.getBytes("UTF-8")) appended as a str field. */
static void put_jstring(JNIEnv *env, buf_t *b, jstring s) {
    if (s == NULL) { put_bytes(b, NULL, 0); return; }
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, s, m_string_getBytes, cs);
    (*env)->DeleteLocalRef(env, cs);
    if (arr == NULL) { check_exception(env); put_bytes(b, NULL, 0); return; }
    jsize n = (*env)->GetArrayLength(env, arr);
    jbyte *p = (*env)->GetByteArrayElements(env, arr, NULL);
    put_bytes(b, p, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, arr, p, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, int32_t n) {
    jbyteArray arr = (*env)->NewByteArray(env, n);
    if (n > 0) (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) p);
    return arr;
}

/* ---------- socket I/O ---------- */

static int write_all(int fd, const unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static int read_all(int fd, unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r == 0) return -1;
        if (r < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        p += r;
        n -= (size_t) r;
    }
    return 0;
}

/* Sends one frame (command + fields) on the current connection. */
static jboolean send_frame(int cmd, buf_t *fields) {
    buf_t f = {0};
    put_i32(&f, (int32_t) (1 + (fields ? fields->len : 0)));
    put_u8(&f, cmd);
    if (fields && fields->len) buf_put(&f, fields->data, fields->len);
    jboolean ok = JNI_FALSE;
    pthread_mutex_lock(&g_lock);
    if (g_conn != NULL && g_conn->connected && !g_conn->stopping) {
        ok = write_all(g_conn->fd, f.data, f.len) == 0 ? JNI_TRUE : JNI_FALSE;
    }
    pthread_mutex_unlock(&g_lock);
    free(f.data);
    if (fields) free(fields->data);
    return ok;
}

static int connect_to(const char *host, int port) {
    struct addrinfo hints, *res = NULL, *ai;
    char service[16];
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        int flags = fcntl(fd, F_GETFL, 0);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc < 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t len = sizeof err;
            if (poll(&pfd, 1, CONNECT_TIMEOUT_MS) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) {
                rc = 0;
            }
        }
        if (rc == 0) {
            fcntl(fd, F_SETFL, flags);
            int one = 1;
            setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
            break;
        }
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

/* ---------- reader thread ---------- */

static void dispatch(JNIEnv *env, int cmd, rd_t *r) {
    jobject c = g_client;
    int32_t n = 0;
    const unsigned char *p;
    switch (cmd) {
        case RSP_LOGIN: {
            jbyte ret = (jbyte) get_n(r, 1);
            if (!r->bad) (*env)->CallVoidMethod(env, c, m_onUserLogin, ret);
            break;
        }
        case RSP_MSG_ACK: {
            jint packetId = (jint) get_n(r, 4);
            jbyte ret = (jbyte) get_n(r, 1);
            jlong time = (jlong) get_n(r, 8);
            if (!r->bad) (*env)->CallVoidMethod(env, c, m_onSendMsg, packetId, ret, time);
            break;
        }
        case RSP_USER_MSG:
        case RSP_OFFLINE_MSG: {
            jint msgId = (jint) get_n(r, 4);
            jlong fromId = (jlong) get_n(r, 8);
            jshort type = (jshort) get_n(r, 2);
            p = get_bytes(r, &n);
            jlong time = (jlong) get_n(r, 8);
            if (r->bad) break;
            jbyteArray content = new_bytes(env, p, n);
            (*env)->CallVoidMethod(env, c, cmd == RSP_USER_MSG ? m_onUserMsg : m_onGetOffline,
                                   msgId, fromId, type, content, time);
            (*env)->DeleteLocalRef(env, content);
            break;
        }
        case RSP_HISTORY_ITEM: {
            jshort total = (jshort) get_n(r, 2);
            jshort index = (jshort) get_n(r, 2);
            jint msgId = (jint) get_n(r, 4);
            jlong senderId = (jlong) get_n(r, 8);
            jlong receiverId = (jlong) get_n(r, 8);
            jshort type = (jshort) get_n(r, 2);
            p = get_bytes(r, &n);
            jlong time = (jlong) get_n(r, 8);
            if (r->bad) break;
            jbyteArray content = new_bytes(env, p, n);
            (*env)->CallVoidMethod(env, c, m_onGetHistory, total, index, msgId, senderId, receiverId, type,
                                   content, time);
            (*env)->DeleteLocalRef(env, content);
            break;
        }
        case RSP_HISTORY_END: {
            jshort total = (jshort) get_n(r, 2);
            jlong userId = (jlong) get_n(r, 8);
            jlong peerId = (jlong) get_n(r, 8);
            if (!r->bad) (*env)->CallVoidMethod(env, c, m_onEmptyHistory, total, userId, peerId);
            break;
        }
        case RSP_USER_INFO: {
            jlong userId = (jlong) get_n(r, 8);
            int32_t nn = 0, pn = 0;
            const unsigned char *np = get_bytes(r, &nn);
            const unsigned char *pp = get_bytes(r, &pn);
            if (r->bad) break;
            jstring name = new_string(env, np, nn);
            jstring photo = new_string(env, pp, pn);
            (*env)->CallVoidMethod(env, c, m_onGetUserInfo, userId, name, photo);
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, photo);
            break;
        }
        case RSP_CONTACT: {
            jlong userId = (jlong) get_n(r, 8);
            if (!r->bad) (*env)->CallVoidMethod(env, c, m_onGetContacts, userId);
            break;
        }
        default:
            break;   /* PONG and unknown commands */
    }
    check_exception(env);
}

static void log_print(JNIEnv *env, const char *text) {
    jstring s = (*env)->NewStringUTF(env, text);
    (*env)->CallVoidMethod(env, g_client, m_onLogPrint, s);
    (*env)->DeleteLocalRef(env, s);
    check_exception(env);
}

static void *reader_main(void *arg) {
    conn_t *conn = (conn_t *) arg;
    JNIEnv *env = NULL;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) {
        conn->running = 0;
        return NULL;
    }
    int fd = connect_to(conn->host, conn->port);
    int closed_by_peer = 0;
    if (fd < 0) {
        log_print(env, "connect failed");
        (*env)->CallVoidMethod(env, g_client, m_onConnection, (jint) -1);
        check_exception(env);
    } else {
        pthread_mutex_lock(&g_lock);
        conn->fd = fd;
        conn->connected = !conn->stopping;
        pthread_mutex_unlock(&g_lock);
        if (conn->connected) {
            (*env)->CallVoidMethod(env, g_client, m_onConnection, (jint) 0);
            check_exception(env);
        }
        unsigned char head[4];
        int idle_ms = 0;
        while (!conn->stopping) {
            if (g_heart_time > 0) {
                struct pollfd pfd = {fd, POLLIN, 0};
                int rc = poll(&pfd, 1, g_heart_time * 1000);
                if (rc == 0) {
                    idle_ms += g_heart_time * 1000;
                    if (g_response_time > 0 && idle_ms > (g_heart_time + g_response_time) * 1000) {
                        closed_by_peer = 1;   /* no answer within the response time */
                        break;
                    }
                    send_frame(CMD_PING, NULL);
                    continue;
                }
                if (rc < 0 && errno == EINTR) continue;
                idle_ms = 0;
            }
            if (read_all(fd, head, 4) < 0) { closed_by_peer = 1; break; }
            uint32_t len = ((uint32_t) head[0] << 24) | ((uint32_t) head[1] << 16) | ((uint32_t) head[2] << 8) | head[3];
            if (len < 1 || len > (uint32_t) g_msg_size) { closed_by_peer = 1; break; }
            unsigned char *frame = malloc(len);
            if (read_all(fd, frame, len) < 0) { free(frame); closed_by_peer = 1; break; }
            rd_t r = {frame + 1, len - 1, 0};
            dispatch(env, frame[0], &r);
            free(frame);
        }
        conn->connected = 0;
    }
    if ((closed_by_peer && !conn->stopping) || (conn->notify_close && fd >= 0)) {
        (*env)->CallVoidMethod(env, g_client, m_onClose, (jint) 1);
        check_exception(env);
    }
    int self_free = conn->self_free;
    conn->running = 0;
    (*g_vm)->DetachCurrentThread(g_vm);
    if (self_free) {
        if (conn->fd >= 0) close(conn->fd);
        free(conn);
    }
    return NULL;
}

/* Ends the current connection (if any); notify: report it through onClose. */
static void stop_conn(int notify) {
    pthread_mutex_lock(&g_lock);
    int self = g_conn != NULL && pthread_equal(pthread_self(), g_conn->thread);
    pthread_mutex_unlock(&g_lock);
    if (!self) pthread_mutex_lock(&g_ctl);
    pthread_mutex_lock(&g_lock);
    conn_t *conn = g_conn;
    g_conn = NULL;
    if (conn != NULL) {
        conn->notify_close = notify;
        conn->stopping = 1;
        conn->connected = 0;
        if (conn->fd >= 0) shutdown(conn->fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&g_lock);
    if (conn != NULL && self) {
        conn->self_free = 1;
        pthread_detach(conn->thread);
    } else if (conn != NULL) {
        pthread_join(conn->thread, NULL);
        if (conn->fd >= 0) close(conn->fd);
        free(conn);
    }
    if (!self) pthread_mutex_unlock(&g_ctl);
}

static void start_conn(void) {
    pthread_mutex_lock(&g_ctl);
    pthread_mutex_lock(&g_lock);
    conn_t *old = g_conn;
    if (old != NULL && old->running) {   /* already started */
        pthread_mutex_unlock(&g_lock);
        pthread_mutex_unlock(&g_ctl);
        return;
    }
    g_conn = NULL;
    pthread_mutex_unlock(&g_lock);
    if (old != NULL) {   /* ended by the server: clean up */
        pthread_join(old->thread, NULL);
        if (old->fd >= 0) close(old->fd);
        free(old);
    }
    if (g_client == NULL || g_host[0] == 0) {
        pthread_mutex_unlock(&g_ctl);
        return;
    }
    conn_t *conn = calloc(1, sizeof(conn_t));
    conn->fd = -1;
    conn->running = 1;
    snprintf(conn->host, sizeof conn->host, "%s", g_host);
    conn->port = g_port;
    pthread_mutex_lock(&g_lock);
    if (pthread_create(&conn->thread, NULL, reader_main, conn) == 0) {
        g_conn = conn;
    } else {
        free(conn);
    }
    pthread_mutex_unlock(&g_lock);
    pthread_mutex_unlock(&g_ctl);
}

/* ---------- natives of com.ixnotia.nativeim.ChatClient ---------- */

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_ixnotia_nativeim_ChatClient_##name

NATIVE(jboolean, connected)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&g_lock);
    jboolean c = g_conn != NULL && g_conn->connected ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&g_lock);
    return c;
}

NATIVE(jboolean, sendLogin)(JNIEnv *env, jobject self, jstring user, jstring pwd, jlong loginType) {
    buf_t b = {0};
    put_jstring(env, &b, user);
    put_jstring(env, &b, pwd);
    put_i64(&b, loginType);
    return send_frame(CMD_LOGIN, &b);
}

NATIVE(jint, getNextPacketId)(JNIEnv *env, jobject self) {
    return __sync_add_and_fetch(&g_packet_id, 1);
}

NATIVE(jboolean, sendMsg)(JNIEnv *env, jobject self, jint msgId, jlong userId, jshort msgType, jstring jsonContent,
                          jbyteArray content) {
    buf_t b = {0};
    put_i32(&b, msgId);
    put_i64(&b, userId);
    put_i16(&b, msgType);
    put_jstring(env, &b, jsonContent);
    if (content != NULL) {
        jsize n = (*env)->GetArrayLength(env, content);
        jbyte *p = (*env)->GetByteArrayElements(env, content, NULL);
        put_bytes(&b, p, (size_t) n);
        (*env)->ReleaseByteArrayElements(env, content, p, JNI_ABORT);
    } else {
        put_bytes(&b, NULL, 0);
    }
    return send_frame(CMD_MSG, &b);
}

NATIVE(jboolean, sendGetHistory)(JNIEnv *env, jobject self, jlong targetId, jlong serverMsgId, jlong count) {
    buf_t b = {0};
    put_i64(&b, targetId);
    put_i64(&b, serverMsgId);
    put_i64(&b, count);
    return send_frame(CMD_HISTORY, &b);
}

NATIVE(jboolean, sendGetUserInfo)(JNIEnv *env, jobject self, jint packetId, jlongArray targetIds) {
    buf_t b = {0};
    jsize n = targetIds == NULL ? 0 : (*env)->GetArrayLength(env, targetIds);
    put_i32(&b, packetId);
    put_i32(&b, n);
    if (n > 0) {
        jlong *ids = (*env)->GetLongArrayElements(env, targetIds, NULL);
        for (jsize i = 0; i < n; i++) put_i64(&b, ids[i]);
        (*env)->ReleaseLongArrayElements(env, targetIds, ids, JNI_ABORT);
    }
    return send_frame(CMD_USERINFO, &b);
}

/* Largest frame accepted from the server. */
NATIVE(void, setMsgSize)(JNIEnv *env, jobject self, jint size) {
    if (size > 0) g_msg_size = size;
}

/* This client keeps a single connection, so the pool size has no effect. */
NATIVE(void, setPool)(JNIEnv *env, jobject self, jint count) {
}

/* Sends PING after heartTime seconds without data; closes after heartTime + responseTime. */
NATIVE(void, setHeartBeat)(JNIEnv *env, jobject self, jint heartTime, jint responseTime) {
    g_heart_time = heartTime;
    g_response_time = responseTime;
}

NATIVE(void, setHost)(JNIEnv *env, jobject self, jstring address, jint port) {
    const char *s = address == NULL ? "" : (*env)->GetStringUTFChars(env, address, NULL);
    pthread_mutex_lock(&g_lock);
    snprintf(g_host, sizeof g_host, "%s", s);
    g_port = port;
    pthread_mutex_unlock(&g_lock);
    if (address != NULL) (*env)->ReleaseStringUTFChars(env, address, s);
}

NATIVE(void, start)(JNIEnv *env, jobject self) {
    start_conn();
}

NATIVE(void, restart)(JNIEnv *env, jobject self) {
    stop_conn(1);
    start_conn();
}

NATIVE(void, stop)(JNIEnv *env, jobject self) {
    stop_conn(0);
}

/* Without network the connection is dropped (onClose); the app logs in again later. */
NATIVE(void, setNetState)(JNIEnv *env, jobject self, jboolean state) {
    if (!state) stop_conn(1);
}

NATIVE(jboolean, sendGetContacts)(JNIEnv *env, jobject self) {
    return send_frame(CMD_CONTACTS, NULL);
}

NATIVE(jboolean, sendSetContacts)(JNIEnv *env, jobject self, jlong userId) {
    buf_t b = {0};
    put_i64(&b, userId);
    return send_frame(CMD_SETCONTACT, &b);
}

NATIVE(void, registerCallbacks)(JNIEnv *env, jobject self) {
    (*env)->GetJavaVM(env, &g_vm);
    if (g_client != NULL) (*env)->DeleteGlobalRef(env, g_client);
    g_client = (*env)->NewGlobalRef(env, self);
    jclass cls = (*env)->GetObjectClass(env, self);
    m_onConnection = (*env)->GetMethodID(env, cls, "onConnection", "(I)V");
    m_onClose = (*env)->GetMethodID(env, cls, "onClose", "(I)V");
    m_onLogPrint = (*env)->GetMethodID(env, cls, "onLogPrint", "(Ljava/lang/String;)V");
    m_onUserLogin = (*env)->GetMethodID(env, cls, "onUserLogin", "(B)V");
    m_onSendMsg = (*env)->GetMethodID(env, cls, "onSendMsg", "(IBJ)V");
    m_onUserMsg = (*env)->GetMethodID(env, cls, "onUserMsg", "(IJS[BJ)V");
    m_onGetHistory = (*env)->GetMethodID(env, cls, "onGetHistory", "(SSIJJS[BJ)V");
    m_onEmptyHistory = (*env)->GetMethodID(env, cls, "onEmptyHistory", "(SJJ)V");
    m_onGetOffline = (*env)->GetMethodID(env, cls, "onGetOffline", "(IJS[BJ)V");
    m_onGetUserInfo = (*env)->GetMethodID(env, cls, "onGetUserInfo", "(JLjava/lang/String;Ljava/lang/String;)V");
    m_onGetContacts = (*env)->GetMethodID(env, cls, "onGetContacts", "(J)V");
    (*env)->DeleteLocalRef(env, cls);
    if (g_string_class == NULL) {
        jclass s = (*env)->FindClass(env, "java/lang/String");
        g_string_class = (jclass) (*env)->NewGlobalRef(env, s);
        m_string_ctor = (*env)->GetMethodID(env, s, "<init>", "([BLjava/lang/String;)V");
        m_string_getBytes = (*env)->GetMethodID(env, s, "getBytes", "(Ljava/lang/String;)[B");
        (*env)->DeleteLocalRef(env, s);
    }
}

/* Nothing to prepare beyond the static state above. */
JNIEXPORT void JNICALL Java_com_ixnotia_nativeim_ChatClient_nativeInit(JNIEnv *env, jclass cls) {
}
