/*
 * Reports whether the user currently allows this app to post notifications, through
 * NotificationManagerCompat.
 */
package io.virtualapp.duokai.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
