/*
 * Turns a key-value push payload into an Android notification. Each constructor reads the same
 * short keys into fields, derives a target package from the d link and builds the tap intent. If
 * that package is this app or is already installed, the constructor marks the push as an error and
 * stops. showNotificationMessage then picks the big-picture or the default layout, loads remote
 * images asynchronously and posts through showNotification. When a remote image is involved, the
 * notification appears only after that load ends.
 */
package com.zalsator.libcommon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public final class Pusher {
    public static final String TAG = "MessagingService";

    /**
     * These defaults are overwritten by the constructors; title falls back to the app name.
     */
    public String title = "";
    public String small_message = "";
    public String big_message = "";
    public String text_share = "";
    public String icon_url= "";
    public String big_image_url = "";
    public String share_url = "";
    public String push_tag = "";
    private Context mContext;
    /**
     * Set from pm; it makes the notification ongoing and switches the small icon.
     */
    boolean permanent_message = false;
    boolean show_action = false;
    public boolean master_push = false;
    /**
     * Also used as the request code of the action broadcasts. A later push with the same id
     * therefore replaces both the notification and the extras of those PendingIntents.
     */
    private int notification_id = KPConstants.REMOTE_NOTIFICATION_ID;
    /**
     * Stays null when there is no d link, and the Open action is added only when it is set.
     */
    private Uri download_uri;
    /**
     * Stays null when the push is rejected as already installed; showNotificationMessage returns
     * before using it in that case.
     */
    private Intent resultIntent;
    /**
     * Checked first by showNotificationMessage; PUSH_ERROR_INSTALLED suppresses the notification.
     */
    private int push_status = KPConstants.PUSH_SUCCESS_SHOWN;
    private String channelId = "fcm_channel";

    /**
     * Reads a payload from ContentValues. push_type selects which KPSingleton URL builder wraps a
     * non-web link.
     */
    public Pusher(Context context, ContentValues data,int push_type) {
        mContext = context;
        permanent_message = false;
        master_push = false;
        title = mContext.getApplicationContext().getResources().getString(R.string.app_name);
        small_message = "";
        big_message = "";
        icon_url = "";
        big_image_url = "";
        push_tag = "";
        notification_id = KPConstants.REMOTE_NOTIFICATION_ID;
        channelId = "fcm_channel";
        push_status = KPConstants.PUSH_SUCCESS_SHOWN;
        if (data.containsKey("n")) {
            try {
                // A non-numeric n is ignored and the default id is kept.
                notification_id = Integer.valueOf(data.getAsString("n"));
            } catch (Exception e) {
            }
        }
        // A key that is absent leaves the default above. A key present with a null value sets the
        // field to null, and the display code checks the optional text and URL fields for that.
        if (data.containsKey("t")) {
            title = data.getAsString("t");
        }
        if (data.containsKey("m")) {
            small_message = data.getAsString("m");
        }
        if (data.containsKey("bm")) {
            big_message = data.getAsString("bm");
        }
        if (data.containsKey("pm")) {
            try {
                // Only the exact string y sets the flag; a null value throws inside the try and
                // leaves the flag false.
                permanent_message = data.getAsString("pm").equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("mp")) {
            try {
                master_push = data.getAsString("mp").equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("i")) {
            icon_url = data.getAsString("i");
        }
        if (data.containsKey("bi")) {
            big_image_url = data.getAsString("bi");
        }

        if (data.containsKey("sac")) {
            try {
                show_action = data.getAsString("sac").equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("shul")) {
            share_url = data.getAsString("shul");
        }
        if (data.containsKey("tsh")) {
            text_share = data.getAsString("tsh");
        }
        if (data.containsKey("pt")) {
            push_tag = data.getAsString("pt");
        }
        if (data.containsKey("d")) {
            String download_link = data.getAsString("d");
            if (download_link != null) {
                if (download_link.startsWith("market://") || download_link.startsWith("https://play.google.com")) {
                    String full_link = download_link;
                    int index = download_link.indexOf("?id=");
                    if (index != -1) {
                        download_link = download_link.substring(index + 4);
                    }
                    if (download_link.contains("&")) {
                        download_link = download_link.replace(full_link.substring(full_link.indexOf("&")), "");
                    }
                } else if (download_link.startsWith("http://") || download_link.startsWith("https://")) {
                    // web links are passed on unchanged
                    download_uri = Uri.parse(download_link);
                } else {
                    // Any other link is handled like a store link: the text after ?id= if present,
                    // otherwise the whole link, minus the tail from its first &.
                    String full_link = download_link;
                    int index = download_link.indexOf("?id=");
                    if (index != -1) {
                        download_link = download_link.substring(index + 4);
                    }
                    if (download_link.contains("&")) {
                        download_link = download_link.replace(full_link.substring(full_link.indexOf("&")), "");
                    }
                }
                // This check runs for every branch here, including web links, where the whole URL
                // is compared. On a match the constructor returns before building resultIntent.
                if(download_link.equalsIgnoreCase(mContext.getApplicationContext().getPackageName())||
                        KPSingleton.getInstance().isAlreadyInstalled(mContext,download_link)){
                    push_status=KPConstants.PUSH_ERROR_INSTALLED;
                    return;
                }
                // A URI already set by the web branch wins. Otherwise push_type chooses the
                // builder, and any type other than advanced or simple uses the local one.
                if(download_uri != null){
                    // the web link above
                }else if(push_type == KPConstants.ADVANCED_PUSH_PROMO){
                    download_uri = Uri.parse(KPSingleton.getInstance().getAdvancedPushPromoUrl(mContext,download_link));
                }else if(push_type == KPConstants.SIMPLE_PUSH_PROMO){
                    download_uri = Uri.parse(KPSingleton.getInstance().getSimplePushPromoUrl(mContext,download_link));
                }else{
                    download_uri = Uri.parse(KPSingleton.getInstance().getLocalPushPromoUrl(mContext,download_link));
                }
                // Tapping opens the URI with whatever app handles ACTION_VIEW for it.
                resultIntent = new Intent(Intent.ACTION_VIEW, download_uri);
            }
        } else {
            // Without d, tapping launches this app itself.
            resultIntent = mContext.getApplicationContext().getPackageManager().getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
        }
    }

    /**
     * Parses the same keys as the ContentValues constructor, but casts values to String. A
     * non-String value for keys such as t or m throws ClassCastException, because those casts sit
     * outside any try.
     */
    public Pusher(Context context, Map<String, Object> data,int push_type) {
        mContext = context;
        permanent_message = false;
        master_push = false;
        title = mContext.getApplicationContext().getResources().getString(R.string.app_name);
        small_message = "";
        big_message = "";
        icon_url = "";
        big_image_url = "";
        push_tag = "";
        notification_id = KPConstants.REMOTE_NOTIFICATION_ID;
        channelId = "fcm_channel";
        push_status = KPConstants.PUSH_SUCCESS_SHOWN;
        if (data.containsKey("n")) {
            try {
                notification_id = Integer.valueOf((String) data.get("n"));
            } catch (Exception e) {
            }
        }
        if (data.containsKey("t")) {
            title = (String) data.get("t");
        }
        if (data.containsKey("m")) {
            small_message = (String) data.get("m");
        }
        if (data.containsKey("bm")) {
            big_message = (String) data.get("bm");
        }
        if (data.containsKey("pm")) {
            try {
                permanent_message = ((String) data.get("pm")).equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("mp")) {
            try {
                master_push = ((String) data.get("mp")).equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("i")) {
            icon_url = (String) data.get("i");
        }
        if (data.containsKey("bi")) {
            big_image_url = (String) data.get("bi");
        }

        if (data.containsKey("sac")) {
            try {
                show_action = ((String) data.get("sac")).equals("y");
            } catch (Exception e) {
            }
        }
        if (data.containsKey("shul")) {
            share_url = (String) data.get("shul");
        }
        if (data.containsKey("tsh")) {
            text_share = (String) data.get("tsh");
        }
        if (data.containsKey("pt")) {
            push_tag = (String) data.get("pt");
        }
        if (data.containsKey("d")) {
            String download_link = (String) data.get("d");
            if (download_link != null) {
                // Store links have the package name extracted as in the other constructor. The
                // name is then checked against this app and installed apps, and wrapped by the URL
                // builder for push_type.
                if (download_link.startsWith("market://") || download_link.startsWith("https://play.google.com")) {
                    String full_link = download_link;
                    int index = download_link.indexOf("?id=");
                    if (index != -1) {
                        download_link = download_link.substring(index + 4);
                    }
                    if (download_link.contains("&")) {
                        download_link = download_link.replace(full_link.substring(full_link.indexOf("&")), "");
                    }
                    if(download_link.equalsIgnoreCase(mContext.getApplicationContext().getPackageName())||
                            KPSingleton.getInstance().isAlreadyInstalled(mContext,download_link)){
                        push_status=KPConstants.PUSH_ERROR_INSTALLED;
                        return;
                    }
                    if(push_type == KPConstants.ADVANCED_PUSH_PROMO){
                        download_uri = Uri.parse(KPSingleton.getInstance().getAdvancedPushPromoUrl(mContext,download_link));
                    }else if(push_type == KPConstants.SIMPLE_PUSH_PROMO){
                        download_uri = Uri.parse(KPSingleton.getInstance().getSimplePushPromoUrl(mContext,download_link));
                    }else{
                        download_uri = Uri.parse(KPSingleton.getInstance().getLocalPushPromoUrl(mContext,download_link));
                    }
                } else if (download_link.startsWith("http://") || download_link.startsWith("https://")) {
                    // Unlike the other constructor, web links skip the installed check and are
                    // used directly.
                    download_uri = Uri.parse(download_link);
                } else {
                    // Other links get the same extraction, installed check and URL building as
                    // store links.
                    String full_link = download_link;
                    int index = download_link.indexOf("?id=");
                    if (index != -1) {
                        download_link = download_link.substring(index + 4);
                    }
                    if (download_link.contains("&")) {
                        download_link = download_link.replace(full_link.substring(full_link.indexOf("&")), "");
                    }
                    if(download_link.equalsIgnoreCase(mContext.getApplicationContext().getPackageName())||
                            KPSingleton.getInstance().isAlreadyInstalled(mContext,download_link)){
                        push_status=KPConstants.PUSH_ERROR_INSTALLED;
                        return;
                    }
                    if(push_type == KPConstants.ADVANCED_PUSH_PROMO){
                        download_uri = Uri.parse(KPSingleton.getInstance().getAdvancedPushPromoUrl(mContext,download_link));
                    }else if(push_type == KPConstants.SIMPLE_PUSH_PROMO){
                        download_uri = Uri.parse(KPSingleton.getInstance().getSimplePushPromoUrl(mContext,download_link));
                    }else{
                        download_uri = Uri.parse(KPSingleton.getInstance().getLocalPushPromoUrl(mContext,download_link));
                    }
                }
                // Reached for every link that was not rejected; a web link opens the URL itself.
                resultIntent = new Intent(Intent.ACTION_VIEW, download_uri);
            }
        } else {
            resultIntent = mContext.getApplicationContext().getPackageManager().getLaunchIntentForPackage(mContext.getApplicationContext().getPackageName());
        }
    }

    /**
     * On Android 8.0 and later a channel must exist before notify. Creating it again with the same
     * id does not add a second channel.
     */
    private void showNotification(Context context, Notification notification) {
        NotificationManager notificationManager =

                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getApplicationContext().getResources().getString(R.string.app_name) + " Notifications", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notification_id, notification);
    }

    /**
     * Returns push_status at once. When images are loaded remotely, the notification is posted
     * later from a loader callback, so the return value does not mean it was shown.
     */
    public int showNotificationMessage(final Context context) {
        if (push_status == KPConstants.PUSH_ERROR_INSTALLED) return push_status;
        // A big image selects the big-picture layout, which does not use big_message.
        if (big_image_url != null && big_image_url.length() > 0) {
            // fetch image from url
            ImageLoader.getInstance().loadImage(big_image_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load still posts the notification, only without the picture.
                    sendBigImageMessage(context, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sendBigImageMessage(context, loadedImage);
                }

                // A cancelled load posts nothing.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            sendDefaultMessage(context);
        }
        return push_status;
    }

    /**
     * Builds the big-picture notification; b may be null. The large icon is a second asynchronous
     * load, so posting can wait on it as well.
     */
    private void sendBigImageMessage(Context context, Bitmap b) {
        // Starts the target in a fresh task, clearing any task it already has.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Permanent pushes use the play-download icon, and all others use the cloud icon.
        int mNotificationIcon = permanent_message ? R.drawable.ic_stat_notification_play_download : R.drawable.ic_stat_file_cloud_circle;
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mContext, channelId)
                        .setSmallIcon(mNotificationIcon)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(PendingIntent.getActivity(context, -1, resultIntent, 0))
                        .setContentTitle(title)
                        .setContentText(small_message);
        // The expanded view carries its own title and summary text.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(small_message);
        if (b != null) {
            bigPictureStyle.bigPicture(b);
        }
        // Close and Open are broadcasts to ButtonReceiver. They share notification_id as request
        // code but differ in action, so they stay separate PendingIntents.
        if (show_action) {
            Intent closeIntent = new Intent(context, ButtonReceiver.class);
            closeIntent.setAction(KPConstants.CLOSE_ACTION);
            closeIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
            // FLAG_UPDATE_CURRENT lets a newer push with the same id swap in its own extras.
            PendingIntent piCloseIntent = PendingIntent.getBroadcast(mContext, notification_id, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_stat_close, "Close", piCloseIntent);

            // Open is offered only when there is a download URI, which is passed as a string
            // extra.
            if (download_uri != null) {
                Intent openIntent = new Intent(context, ButtonReceiver.class);
                openIntent.setAction(KPConstants.OPEN_ACTION);
                openIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
                openIntent.putExtra(KPConstants.DOWNLOAD_LINK, download_uri.toString());

                PendingIntent piOpenIntent = PendingIntent.getBroadcast(mContext, notification_id, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_stat_open_in_new, "Open", piOpenIntent);
            }
        }
        // share_url takes priority over text_share. With neither set, no Share action is added.
        String text_data = "";
        if (share_url != null && share_url.length() > 0) {
            text_data = share_url;
        } else if (text_share != null && text_share.length() > 0) {
            text_data = text_share;
        }
        if (text_data.length() > 0) {
            Intent shareIntent = new Intent(context, ButtonReceiver.class);
            shareIntent.setAction(KPConstants.SHARE_ACTION);
            shareIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
            shareIntent.putExtra(KPConstants.SHARE_DATA, text_data);
            PendingIntent piShareIntent = PendingIntent.getBroadcast(mContext, notification_id, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_stat_share, "Share", piShareIntent);
        }

        builder.setStyle(bigPictureStyle);

        // Ongoing keeps the notification from being swiped away, while auto-cancel still removes
        // it on tap.
        if (permanent_message) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else {
            builder.setAutoCancel(true);
        }
        // The launcher icon is the large icon when no icon URL is given.
        if (icon_url == null || icon_url.length() <= 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        // The listener captures builder, so the build and post happen in the callback after this
        // method has returned.
        if (icon_url != null && icon_url.length() > 0) {
            // fetch image from url
            ImageLoader.getInstance().loadImage(icon_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    Notification notification = builder.build();
                    // Auto-cancel is also set in the flags of the built notification for ongoing
                    // pushes.
                    if (permanent_message) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    showNotification(context, notification);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    builder.setLargeIcon(loadedImage);
                    Notification notification = builder.build();
                    if (permanent_message) {
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    }
                    showNotification(context, notification);
                }

                // As with the big image, a cancelled icon load means the notification is never
                // posted.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            Notification notification = builder.build();
            if (permanent_message) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            showNotification(context, notification);
        }
    }

    /**
     * Builds the text notification, with an expanded big-text view when big_message is set.
     */
    private void sendDefaultMessage(final Context context) {
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses request code 0 with FLAG_UPDATE_CURRENT. Pushes whose intents compare equal share
        // one PendingIntent, and the latest push replaces its extras.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int mNotificationIcon = permanent_message ? R.drawable.ic_stat_notification_play_download : R.drawable.ic_stat_file_cloud_circle;
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(mNotificationIcon)
                .setContentTitle(title)
                .setContentText(small_message)
                .setSound(defaultSoundUri)
                .setContentIntent(intent);
        if (permanent_message) {
            notificationBuilder.setOngoing(true);
            notificationBuilder.setAutoCancel(true);
        } else {
            notificationBuilder.setAutoCancel(true);
        }
        // Without big_message the notification shows only small_message under the title.
        if (big_message != null && big_message.length() > 0) {
            NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
            inboxStyle.setBigContentTitle(title);
            inboxStyle.setSummaryText(small_message);
            inboxStyle.bigText(big_message);
            notificationBuilder.setStyle(inboxStyle);
        }

        if (show_action) {
            Intent closeIntent = new Intent(context, ButtonReceiver.class);
            closeIntent.setAction(KPConstants.CLOSE_ACTION);
            closeIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
            PendingIntent piCloseIntent = PendingIntent.getBroadcast(mContext, notification_id, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_stat_close, "Close", piCloseIntent);

            if (download_uri != null) {
                Intent openIntent = new Intent(context, ButtonReceiver.class);
                openIntent.setAction(KPConstants.OPEN_ACTION);
                openIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
                openIntent.putExtra(KPConstants.DOWNLOAD_LINK, download_uri.toString());

                PendingIntent piOpenIntent = PendingIntent.getBroadcast(mContext, notification_id, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.addAction(R.drawable.ic_stat_open_in_new, "Open", piOpenIntent);
            }
        }

        String text_data = "";
        if (share_url != null && share_url.length() > 0) {
            text_data = share_url;
        } else if (text_share != null && text_share.length() > 0) {
            text_data = text_share;
        }
        if (text_data.length() > 0) {
            Intent shareIntent = new Intent(context, ButtonReceiver.class);
            shareIntent.setAction(KPConstants.SHARE_ACTION);
            shareIntent.putExtra(KPConstants.NOTIFICATION_ID, notification_id);
            shareIntent.putExtra(KPConstants.SHARE_DATA, text_data);

            PendingIntent piShareIntent = PendingIntent.getBroadcast(mContext, notification_id, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_stat_share, "Share", piShareIntent);
        }
        // The notification is posted only after the icon load ends; on failure the launcher icon
        // is used instead.
        if (icon_url != null && icon_url.length() > 0) {
            // fetch image from url
            ImageLoader.getInstance().loadImage(icon_url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
                    showNotification(context, notificationBuilder.build());
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    notificationBuilder.setLargeIcon(loadedImage);
                    showNotification(context, notificationBuilder.build());
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            showNotification(context, notificationBuilder.build());
        }

    }
}
