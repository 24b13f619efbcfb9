/*
 * libscan: the storage scan behind NativeScanService and CleanTestActivity.
 *
 * getFilesMap(root) walks every folder under root (symbolic links are not followed) and returns a
 * java.util.HashMap<String, ArrayList<String>> of file paths under three keys:
 *   "apkFiles"   files whose name ends in .apk
 *   "largeFiles" files of LARGE_FILE_SIZE (10 MB) or more
 *   "cacheFiles" files anywhere below a folder named "cache" or ".cache" (any case)
 * A file can be in more than one list, and a large or cache file still counts in its kind below.
 * Each call starts every figure again from zero and keeps, for the size getters, the bytes of
 * the files of each kind:
 *   image  jpg jpeg png gif bmp webp
 *   audio  mp3 wav ogg m4a aac flac amr mid midi wma
 *   video  mp4 3gp mkv avi mov wmv flv webm m4v rmvb
 *   doc    txt pdf doc docx xls xlsx ppt pptx rtf csv
 *   apk    apk
 * (extensions in any case), the bytes of the large files and of the cache files, and the number
 * of files scanned so far (getScannedSize), which another thread may read while a scan runs.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#define LARGE_FILE_SIZE (10LL * 1024 * 1024)

static const char *image_ext[] = {"jpg", "jpeg", "png", "gif", "bmp", "webp", NULL};
static const char *audio_ext[] = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "mid", "midi", "wma", NULL};
static const char *video_ext[] = {"mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "rmvb", NULL};
static const char *doc_ext[] = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "rtf", "csv", NULL};

static jlong image_size, audio_size, video_size, doc_size, apk_size, large_size, cache_size;
static volatile jlong scanned_count;

/* What one walk needs to add paths to the three lists. */
struct scan {
    JNIEnv *env;
    jmethodID add;
    jobject apk_list, large_list, cache_list;
};

static int has_ext(const char *ext, const char **list) {
    for (; *list; list++) {
        if (strcasecmp(ext, *list) == 0) {
            return 1;
        }
    }
    return 0;
}

static void add_path(struct scan *s, jobject list, const char *path) {
    jstring str = (*s->env)->NewStringUTF(s->env, path);
    (*s->env)->CallBooleanMethod(s->env, list, s->add, str);
    /* a deep tree makes many strings: free each local reference at once */
    (*s->env)->DeleteLocalRef(s->env, str);
}

static void scan_file(struct scan *s, const char *path, const char *name, jlong size, int in_cache) {
    const char *dot = strrchr(name, '.');
    const char *ext = dot ? dot + 1 : "";

    scanned_count++;
    if (has_ext(ext, image_ext)) {
        image_size += size;
    } else if (has_ext(ext, audio_ext)) {
        audio_size += size;
    } else if (has_ext(ext, video_ext)) {
        video_size += size;
    } else if (has_ext(ext, doc_ext)) {
        doc_size += size;
    } else if (strcasecmp(ext, "apk") == 0) {
        apk_size += size;
        add_path(s, s->apk_list, path);
    }
    if (size >= LARGE_FILE_SIZE) {
        large_size += size;
        add_path(s, s->large_list, path);
    }
    if (in_cache) {
        cache_size += size;
        add_path(s, s->cache_list, path);
    }
}

static void scan_dir(struct scan *s, const char *dir, int in_cache) {
    DIR *d = opendir(dir);
    struct dirent *e;
    char path[PATH_MAX];
    struct stat st;

    if (d == NULL) {
        return;
    }
    while ((e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        if (snprintf(path, sizeof(path), "%s/%s", dir, e->d_name) >= (int) sizeof(path)
                || lstat(path, &st) != 0) {
            continue;
        }
        if (S_ISDIR(st.st_mode)) {
            scan_dir(s, path, in_cache || strcasecmp(e->d_name, "cache") == 0
                    || strcasecmp(e->d_name, ".cache") == 0);
        } else if (S_ISREG(st.st_mode)) {
            scan_file(s, path, e->d_name, (jlong) st.st_size, in_cache);
        }
    }
    closedir(d);
}

static jobject new_object(JNIEnv *env, const char *class_name) {
    jclass cls = (*env)->FindClass(env, class_name);
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->DeleteLocalRef(env, cls);
    return obj;
}

static void put(JNIEnv *env, jobject map, jmethodID put_id, const char *key, jobject list) {
    jstring k = (*env)->NewStringUTF(env, key);
    jobject old = (*env)->CallObjectMethod(env, map, put_id, k, list);
    (*env)->DeleteLocalRef(env, old);
    (*env)->DeleteLocalRef(env, k);
}

static jobject files_map(JNIEnv *env, jstring root) {
    struct scan s;
    jclass list_class = (*env)->FindClass(env, "java/util/ArrayList");
    jclass map_class = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID put_id = (*env)->GetMethodID(env, map_class, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jobject map = new_object(env, "java/util/HashMap");
    const char *dir;

    s.env = env;
    s.add = (*env)->GetMethodID(env, list_class, "add", "(Ljava/lang/Object;)Z");
    s.apk_list = new_object(env, "java/util/ArrayList");
    s.large_list = new_object(env, "java/util/ArrayList");
    s.cache_list = new_object(env, "java/util/ArrayList");

    image_size = audio_size = video_size = doc_size = apk_size = large_size = cache_size = 0;
    scanned_count = 0;

    dir = (*env)->GetStringUTFChars(env, root, NULL);
    scan_dir(&s, dir, 0);
    (*env)->ReleaseStringUTFChars(env, root, dir);

    put(env, map, put_id, "apkFiles", s.apk_list);
    put(env, map, put_id, "largeFiles", s.large_list);
    put(env, map, put_id, "cacheFiles", s.cache_list);
    return map;
}

JNIEXPORT jobject JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getFilesMap(JNIEnv *env, jobject thiz, jstring root) {
    return files_map(env, root);
}

JNIEXPORT jobject JNICALL
Java_com_file_manager_app_android_cleaner_CleanTestActivity_getFilesMap(JNIEnv *env, jobject thiz, jstring root) {
    return files_map(env, root);
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getApkSize(JNIEnv *env, jobject thiz) {
    return apk_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getAudioSize(JNIEnv *env, jobject thiz) {
    return audio_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getCacheSize(JNIEnv *env, jobject thiz) {
    return cache_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getDocSize(JNIEnv *env, jobject thiz) {
    return doc_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getImageSize(JNIEnv *env, jobject thiz) {
    return image_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getLargeFileSize(JNIEnv *env, jobject thiz) {
    return large_size;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getScannedSize(JNIEnv *env, jobject thiz) {
    return scanned_count;
}

JNIEXPORT jlong JNICALL
Java_com_file_manager_app_android_cleaner_NativeScanService_getVideoSize(JNIEnv *env, jobject thiz) {
    return video_size;
}
