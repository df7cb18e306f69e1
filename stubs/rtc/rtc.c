/*
 * Stand-in for the device's librtc, the native side of com.boot.call.rtc (the clock, power and
 * watchdog driver of the signage board). No machine here has that driver, so this library only
 * keeps what it is given: settime stores the fields that read() gives back, the other setters
 * store their arguments and return 0. It drives no hardware.
 */
#include <jni.h>
#include <string.h>

static int rtc_fields[7];   /* year, month, date, hours, minutes, seconds, weeks */
static int rtc_errno;
static int rtc_open_fds;
static int rtc_timezone[3];
static jbyte rtc_poweronoff[9];
static int rtc_poweronoff_force2;
static int rtc_watchdog[3];  /* period, enabled, last feed period */
static int rtc_mode[2];

#define RTC_FN(ret, name) JNIEXPORT ret JNICALL Java_com_boot_call_rtc_##name

RTC_FN(jint, open)(JNIEnv *env, jclass cls) {
    return 3 + rtc_open_fds++;
}

RTC_FN(jboolean, close)(JNIEnv *env, jclass cls, jint fd) {
    if (fd < 3 || rtc_open_fds == 0)
        return JNI_FALSE;
    rtc_open_fds--;
    return JNI_TRUE;
}

RTC_FN(jint, geterrno)(JNIEnv *env, jclass cls) {
    return rtc_errno;
}

RTC_FN(void, seterrno)(JNIEnv *env, jclass cls, jint err) {
    rtc_errno = err;
}

RTC_FN(jstring, version)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "librtc stand-in (no RTC hardware)");
}

RTC_FN(jint, read)(JNIEnv *env, jclass cls, jint fd, jint field) {
    if (field < 0 || field >= 7)
        return -1;
    return rtc_fields[field];
}

RTC_FN(jint, write)(JNIEnv *env, jclass cls, jint fd, jbyteArray buf) {
    return buf == NULL ? 0 : (*env)->GetArrayLength(env, buf);
}

RTC_FN(jint, ioctl)(JNIEnv *env, jclass cls, jint fd, jint cmd) {
    return 0;
}

/* 'S', for stand-in, whatever firmware is asked about. */
RTC_FN(jchar, getfwver)(JNIEnv *env, jclass cls, jint type) {
    return 'S';
}

RTC_FN(jint, settimezone)(JNIEnv *env, jclass cls, jint timezone, jint time, jint dst) {
    rtc_timezone[0] = timezone;
    rtc_timezone[1] = time;
    rtc_timezone[2] = dst;
    return 0;
}

RTC_FN(jint, settime)(JNIEnv *env, jclass cls, jint year, jint month, jint date, jint hours,
                      jint minutes, jint seconds, jint weeks) {
    int fields[7] = { year, month, date, hours, minutes, seconds, weeks };
    memcpy(rtc_fields, fields, sizeof fields);
    return 0;
}

RTC_FN(jint, poweronoff)(JNIEnv *env, jclass cls, jbyte year, jbyte mon, jbyte date, jbyte hour,
                         jbyte min, jbyte sec, jbyte time_on, jbyte time_off, jbyte force,
                         jint force2) {
    jbyte args[9] = { year, mon, date, hour, min, sec, time_on, time_off, force };
    memcpy(rtc_poweronoff, args, sizeof args);
    rtc_poweronoff_force2 = force2;
    return 0;
}

RTC_FN(jint, watchdogfeed)(JNIEnv *env, jclass cls, jint period) {
    rtc_watchdog[2] = period;
    return 0;
}

RTC_FN(jint, watchdogenable)(JNIEnv *env, jclass cls, jbyte period, jint enable) {
    rtc_watchdog[0] = period;
    rtc_watchdog[1] = enable;
    return 0;
}

RTC_FN(jint, setmode)(JNIEnv *env, jclass cls, jint type, jint mode) {
    rtc_mode[0] = type;
    rtc_mode[1] = mode;
    return 0;
}
