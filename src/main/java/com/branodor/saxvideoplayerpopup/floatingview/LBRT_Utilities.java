package com.branodor.saxvideoplayerpopup.floatingview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.branodor.saxvideoplayerpopup.R;

public class LBRT_Utilities {
    private Context context;

    public LBRT_Utilities(Context context) {
        this.context = context;
    }

    // method for converting set of milliseconds to a timer format
    // String as [H:]M:SS
    public String milliSecondsToTimer(long milliseconds) {
        String timerString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast happens before the division, which is exact because the remainder is below
        // 3,600,000. For example, 3,725,000 ms gives 1 h, 2 min, 5 s.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            timerString = hours + ":";
        }

        // Only the seconds are zero-padded, so 3,725,000 ms reads "1:2:05" and 65,000 ms reads
        // "1:05".
        if (seconds < 10) {
            timerString += minutes + ":" + "0" + seconds;
        } else {
            timerString += minutes + ":" + seconds;
        }

        return timerString;
    }

    // method for calculating duration percentage
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both values are cut to whole seconds first: 45,999 ms of 90,000 ms gives 45 / 90 = 50.
        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;

        // Double division means a total under one second does not throw. It yields NaN, which
        // intValue turns into 0, or Infinity, which becomes Integer.MAX_VALUE.
        Double percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    // method for converting percentage to seekbar progress to display in timer
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;

        // Works in whole seconds: progress 50 with a total of 90,500 ms gives 90 s, then 45 s,
        // returned as 45,000 ms.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    // notification for showing
    public void foregroundNotification(Notification.Builder builder, int notificationId) {
        // tapping the notification opens LBRT_StartServiceActivity, which restores the minimized video
        Intent intent = new Intent(context, LBRT_StartServiceActivity.class);
        // NEW_TASK lets the notification start the activity from outside any task. CLEAR_TOP
        // removes activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 5 is fixed, so each call reuses the same PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                5,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // a fresh builder is used; the passed one is ignored
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(context, context.getPackageName());
            // setChannelId replaces the package-name id given to the constructor, so only
            // "videoPlayerChannel" has to exist.
            notificationBuilder.setChannelId(getNotificationChannelId());
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        // build notification details
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationBuilder.setTicker("Floating Video Minimized");
        notificationBuilder.setContentText("Click on this notification to open the minimized Floating Video");
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later call with the same notificationId replaces the notification already shown.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    // from android O on every notification requires an NotificationChannel along with ChannelId
    // this method creates and provides channelID
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getNotificationChannelId() {
        String channelId = "videoPlayerChannel";
        String channelDescription = "videoPlayer";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelDescription, importance);
        channel.setDescription("Notifications regarding VideoPlayer");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add a duplicate, so this can run on
        // every notification.
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }
}
