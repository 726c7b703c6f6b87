/*
 * Stands in for the native library teemoutil that com.evrovan.upd.x1.utils.NativeUtils loads
 * (System.loadLibrary("teemoutil")). Built for the machine that runs the build:
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       stubs/native/teemoutil/teemoutil.c -o target/native/libteemoutil.so
 * a/b: a reversible stream cipher keyed by an int (encrypt, decrypt).
 * h:   SHA-256 of the bytes, lower-case hex (sign).
 * e:   "path?k=v&...&sig=<SHA-256 hex of k=v&... with raw values>", keys sorted, values
 *      percent-encoded; without a path the "path?" part is left out (signUrl).
 * g:   the password of the client key store asset (getTls).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---- cipher: bytes XOR a xorshift32 key stream seeded from the key ---- */
static jbyteArray crypt(JNIEnv *env, jbyteArray in, jint key) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    uint32_t s = (uint32_t) key * 2654435761u ^ 0x9E3779B9u;
    if (s == 0) s = 1;
    for (jsize i = 0; i < n; i++) {
        s ^= s << 13; s ^= s >> 17; s ^= s << 5;
        buf[i] ^= (jbyte) (s >> 24);
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, buf);
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_a(JNIEnv *env, jclass c, jbyteArray in, jint key) {
    return crypt(env, in, key);
}

JNIEXPORT jbyteArray JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_b(JNIEnv *env, jclass c, jbyteArray in, jint key) {
    return crypt(env, in, key);
}

/* ---- SHA-256 ---- */
static const uint32_t K[64] = {
    0x428a2f98,0x71374491,0xb5c0fbcf,0xe9b5dba5,0x3956c25b,0x59f111f1,0x923f82a4,0xab1c5ed5,
    0xd807aa98,0x12835b01,0x243185be,0x550c7dc3,0x72be5d74,0x80deb1fe,0x9bdc06a7,0xc19bf174,
    0xe49b69c1,0xefbe4786,0x0fc19dc6,0x240ca1cc,0x2de92c6f,0x4a7484aa,0x5cb0a9dc,0x76f988da,
    0x983e5152,0xa831c66d,0xb00327c8,0xbf597fc7,0xc6e00bf3,0xd5a79147,0x06ca6351,0x14292967,
    0x27b70a85,0x2e1b2138,0x4d2c6dfc,0x53380d13,0x650a7354,0x766a0abb,0x81c2c92e,0x92722c85,
    0xa2bfe8a1,0xa81a664b,0xc24b8b70,0xc76c51a3,0xd192e819,0xd6990624,0xf40e3585,0x106aa070,
    0x19a4c116,0x1e376c08,0x2748774c,0x34b0bcb5,0x391c0cb3,0x4ed8aa4a,0x5b9cca4f,0x682e6ff3,
    0x748f82ee,0x78a5636f,0x84c87814,0x8cc70208,0x90befffa,0xa4506ceb,0xbef9a3f7,0xc67178f2};
#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void block(uint32_t h[8], const unsigned char *p) {
    uint32_t w[64], a, b, c, d, e, f, g, k;
    for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4*i] << 24 | p[4*i+1] << 16 | p[4*i+2] << 8 | p[4*i+3];
    for (int i = 16; i < 64; i++)
        w[i] = w[i-16] + (ROR(w[i-15], 7) ^ ROR(w[i-15], 18) ^ (w[i-15] >> 3)) + w[i-7]
             + (ROR(w[i-2], 17) ^ ROR(w[i-2], 19) ^ (w[i-2] >> 10));
    a = h[0]; b = h[1]; c = h[2]; d = h[3]; e = h[4]; f = h[5]; g = h[6]; k = h[7];
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = k + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        uint32_t t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
        k = g; g = f; f = e; e = d + t1; d = c; c = b; b = a; a = t1 + t2;
    }
    h[0] += a; h[1] += b; h[2] += c; h[3] += d; h[4] += e; h[5] += f; h[6] += g; h[7] += k;
}

static void sha256_hex(const unsigned char *data, size_t n, char out[65]) {
    uint32_t h[8] = {0x6a09e667,0xbb67ae85,0x3c6ef372,0xa54ff53a,0x510e527f,0x9b05688c,0x1f83d9ab,0x5be0cd19};
    unsigned char tail[128];
    size_t i = 0;
    for (; i + 64 <= n; i += 64) block(h, data + i);
    size_t r = n - i, len = r < 56 ? 64 : 128;
    memset(tail, 0, sizeof tail);
    memcpy(tail, data + i, r);
    tail[r] = 0x80;
    uint64_t bits = (uint64_t) n * 8;
    for (int j = 0; j < 8; j++) tail[len - 1 - j] = (unsigned char) (bits >> (8 * j));
    block(h, tail);
    if (len == 128) block(h, tail + 64);
    for (int j = 0; j < 32; j++) {
        static const char hex[] = "0123456789abcdef";
        unsigned char v = (unsigned char) (h[j / 4] >> (24 - 8 * (j % 4)));
        out[2*j] = hex[v >> 4]; out[2*j+1] = hex[v & 15];
    }
    out[64] = 0;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_h(JNIEnv *env, jclass c, jbyteArray in, jint alg) {
    char hex[65];
    jsize n = (*env)->GetArrayLength(env, in);
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    sha256_hex((const unsigned char *) buf, (size_t) n, hex);
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

/* ---- signUrl ---- */
typedef struct { char *data; size_t len, cap; } sb;

static void put(sb *s, const char *p, size_t n) {
    if (s->len + n + 1 > s->cap) {
        s->cap = (s->len + n + 1) * 2;
        s->data = realloc(s->data, s->cap);
    }
    memcpy(s->data + s->len, p, n);
    s->len += n;
    s->data[s->len] = 0;
}

static void put_encoded(sb *s, const unsigned char *p, size_t n) {
    static const char hex[] = "0123456789ABCDEF";
    for (size_t i = 0; i < n; i++) {
        unsigned char ch = p[i];
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                || ch == '-' || ch == '_' || ch == '.' || ch == '~') {
            put(s, (const char *) &ch, 1);
        } else {
            char e[3] = {'%', hex[ch >> 4], hex[ch & 15]};
            put(s, e, 3);
        }
    }
}

static int by_name(const void *x, const void *y) {
    return strcmp(*(char *const *) x, *(char *const *) y);
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_e(JNIEnv *env, jclass c, jstring path, jobject params, jint alg) {
    jclass mapClass = (*env)->GetObjectClass(env, params);
    jmethodID keySet = (*env)->GetMethodID(env, mapClass, "keySet", "()Ljava/util/Set;");
    jmethodID get = (*env)->GetMethodID(env, mapClass, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jobject keys = (*env)->CallObjectMethod(env, params, keySet);
    jclass setClass = (*env)->GetObjectClass(env, keys);
    jobjectArray arr = (jobjectArray) (*env)->CallObjectMethod(env, keys,
            (*env)->GetMethodID(env, setClass, "toArray", "()[Ljava/lang/Object;"));
    jsize n = (*env)->GetArrayLength(env, arr);
    char **names = calloc(n > 0 ? n : 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring k = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
        const char *u = (*env)->GetStringUTFChars(env, k, NULL);
        names[i] = strdup(u);
        (*env)->ReleaseStringUTFChars(env, k, u);
    }
    qsort(names, n, sizeof(char *), by_name);
    sb raw = {0}, query = {0};
    put(&raw, "", 0);
    put(&query, "", 0);
    for (jsize i = 0; i < n; i++) {
        jstring k = (*env)->NewStringUTF(env, names[i]);
        jbyteArray v = (jbyteArray) (*env)->CallObjectMethod(env, params, get, k);
        jsize vn = v == NULL ? 0 : (*env)->GetArrayLength(env, v);
        jbyte *vb = v == NULL ? NULL : (*env)->GetByteArrayElements(env, v, NULL);
        if (i > 0) { put(&raw, "&", 1); put(&query, "&", 1); }
        put(&raw, names[i], strlen(names[i]));
        put(&raw, "=", 1);
        put(&raw, (const char *) vb, (size_t) vn);
        put_encoded(&query, (const unsigned char *) names[i], strlen(names[i]));
        put(&query, "=", 1);
        put_encoded(&query, (const unsigned char *) vb, (size_t) vn);
        if (vb != NULL) (*env)->ReleaseByteArrayElements(env, v, vb, JNI_ABORT);
        (*env)->DeleteLocalRef(env, k);
        free(names[i]);
    }
    free(names);
    char hex[65];
    sha256_hex((const unsigned char *) raw.data, raw.len, hex);
    sb out = {0};
    const char *p = path == NULL ? "" : (*env)->GetStringUTFChars(env, path, NULL);
    put(&out, p, strlen(p));
    if (strlen(p) > 0) put(&out, "?", 1);
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, path, p);
    put(&out, query.data, query.len);
    if (query.len > 0) put(&out, "&", 1);
    put(&out, "sig=", 4);
    put(&out, hex, 64);
    jstring result = (*env)->NewStringUTF(env, out.data);
    free(raw.data); free(query.data); free(out.data);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_evrovan_upd_x1_utils_NativeUtils_g(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "teemoutil");
}
