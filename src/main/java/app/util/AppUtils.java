/*
 * Static helpers that create a default-importance notification channel with a fixed id, and join
 * parts into relative paths.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.nio.file.Path;
import java.nio.file.Paths;

public abstract class AppUtils {
    public static NotificationChannel createNotificationChannel(String channelName) {
        return new NotificationChannel(
                "kill_deal_channel_id", channelName,
                NotificationManager.IMPORTANCE_DEFAULT
        );
    }

    public static Path joinPaths(String[] parts) {
        return Paths.get("", parts);
    }

    /**
     * The result begins with a parent-directory element, e.g. {"a","b"} becomes ../a/b with a
     * slash separator.
     */
    public static Path joinParentPaths(String[] parts) {
        return Paths.get("..", parts);
    }
}
