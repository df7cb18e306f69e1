/*
 * Declares Java bindings to functions in the native library "rtc", alongside octal open-flag
 * constants and seek-origin constants. Every method is static and native, so its behaviour lives
 * in that library. close, read, write and ioctl take an int descriptor, which is the type open
 * returns.
 */
package com.boot.call;

public class rtc {
    /**
     * The flag values are octal literals because of the leading zero. So 0400 is 256 and 01000 is
     * 512, and O_RDWR's 03 is O_RDONLY and O_WRONLY ORed together.
     */
    public static final int O_RDONLY   = 01; //Open for read only
    public static final int O_WRONLY   = 02; //Open for write only
    public static final int O_RDWR     = 03; //Open for reading and writing
    public static final int O_CREAT    = 0400; //Create file if it doesn't exist
    public static final int O_EXCL     = 01000; //Fail if file already exists
    public static final int O_NOCTTY   = 02000; //Do not assign controlling tty
    public static final int O_TRUNC    = 010000; //Truncate file upon open
    public static final int O_APPEND   = 020000;
    public static final int O_NONBLOCK  = 040000;
    public static final int O_SYNC     = 0200000;

    public static final int SEEK_SET = 0;
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2;

    static {
        // This runs once, when the class is initialised, so the library loads before the first
        // native call. If the library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("rtc");
    }
    public final static native int open();
    public final static native boolean close(int fd);
    public final static native int geterrno();
    public final static native void seterrno(int errno);
    public final static native String version();
    public final static native int read(int fd,int field);
    public final static native int write(int fd,byte[] buf);
    public final static native int ioctl(int fd,int cmd);
    public final static native char getfwver(int type);
    public final static native int settimezone(int timezone,int time,int dst);
    public final static native int settime(int year,int month,int date,int hours,int minutes,int seconds,int weeks);
    /**
     * Each date, time and switch argument is a byte, so a caller must fit it in -128 to 127.
     */
    public final static native int poweronoff(byte year, byte mon, byte date, byte hour,byte min,byte sec,byte time_on,byte time_off,byte force,int force2);
    public final static native int watchdogfeed(int peroid);
    public final static native int watchdogenable(byte peroid,int enable);
    public final static native int setmode(int type,int mode);
}
