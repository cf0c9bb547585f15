/*
 * Static launchers for system UI. One builds an email share intent, optionally with a file
 * attachment, and shows it through a chooser. The other posts a notification through
 * NotificationManager that opens a given intent when tapped. The private constructor keeps the
 * class from being instantiated.
 */
package com.dalnorex.sunjincnsfa.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class IntentUtil {
    private static final String TAG = IntentUtil.class.getName();

    private IntentUtil() {
    }

    /**
     * 메일보내기
     *
     * @param toAddress
     * @param format
     * @param subject
     * @param text
     * @param title
     */
    public static void intentEmail(Context context, String format, String toAddress, String subject, String text,
                                   String title) {
        // Passes a null file, so no EXTRA_STREAM is attached.
        intentEmail(context, format, toAddress, subject, text, title, null);
    }

    /**
     * 첨부 메일보내기
     *
     * @param toAddress
     * @param format
     * @param subject
     * @param text
     * @param title
     * @param file      첨부 파일
     */
    public static void intentEmail(Context context, String format, String toAddress, String subject, String text,
                                   String title, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(format);
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { toAddress });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject); // 제목
        intent.putExtra(Intent.EXTRA_TEXT, text); // 내용
        if (file != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                // The authority must match a declared FileProvider and the file must lie under one
                // of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, "com.dalnorex.sunjincnsfa.provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.e("SONG", "FileProvider.getUriForFile() = " + uri.toString());
            }
        }


        context.startActivity(Intent.createChooser(intent, title));
    }

    public static void showNotification(Context context, int notificationId, Intent clipIntent, String title, String content, int imgId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the earlier pending
        // intent for an equal clipIntent and replaces it with one carrying the new extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clipIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(imgId)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content);

        // The vibration pattern alternates wait and vibrate durations in milliseconds: wait 1000
        // ms, then vibrate 1000 ms. Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true).setVibrate(new long[] {1000, 1000});

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Posting with an id that is already shown replaces that notification instead of adding
        // another one.
        notificationManager.notify(notificationId, notification);
    }
}
