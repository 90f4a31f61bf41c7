/*
 * Static logging entry points with empty bodies, so every call has no effect.
 */
package launcher.util;

public class DebugLog {
    public static void logTagged(String tag, String msg) {
    }

    public static void logMessage(String message) {
    }

    public static void logWarning(String message) {
    }
}
