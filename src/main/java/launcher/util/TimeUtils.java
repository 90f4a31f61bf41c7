/*
 * Formats epoch milliseconds with a caller-given SimpleDateFormat pattern under the China locale,
 * and returns the current wall-clock time in milliseconds.
 */
package launcher.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String formatTime(long millis,String format){
        Date date = new Date(millis);
        // A new formatter is built per call, so concurrent callers never share one instance.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        return sdf.format(date);
    }

    public static long currentTime(){
        return System.currentTimeMillis();
    }
}
