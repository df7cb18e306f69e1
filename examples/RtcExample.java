import com.boot.call.rtc;

/** Loads rtc (against stubs/rtc on this machine), sets a time and reads it back. */
public class RtcExample {
    public static void main(String[] args) {
        System.out.println("librtc: " + rtc.version());
        int fd = rtc.open();
        rtc.settime(2026, 12, 16, 8, 30, 0, 3);
        String[] names = { "year", "month", "date", "hours", "minutes", "seconds", "weeks" };
        for (int field = 0; field < names.length; field++) {
            System.out.println(names[field] + " = " + rtc.read(fd, field));
        }
        rtc.close(fd);
    }
}
