/*
 * Foreground service whose only work is to show a persistent notification built from
 * MainActivity's my_notif_icon, my_notif_name, my_notif_text and my_notif_id. Each start request
 * calls sendNotif, which picks a notification builder by API level and passes the result to
 * startForeground. onDestroy drops the foreground state and removes that notification. Tapping the
 * notification opens the Map activity.
 */
package sss.taxi.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class MyService extends Service {

    public MyService() {
    }

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent e){
        // Binding throws UnsupportedOperationException, so the service can only be used through
        // start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {

        try {
            // Passing true also removes the notification, and any exception is swallowed so
            // shutdown continues.
            this.stopForeground(true);
        } catch(Exception ignored) {}

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        sendNotif();
        // sendNotif runs again on every start request and reposts under the same id, and the
        // method then returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    void sendNotif2(){
    }

    /**
     * Makes the service foreground under MainActivity.my_notif_id. Below API 9 nothing happens,
     * and every exception is swallowed. Every branch attaches pIntent, which opens Map on tap.
     */
    void sendNotif(){

        try {
            Intent notificationIntent = new Intent(this, Map.class);
            // With request code 0 and flags 0, repeated calls get back a matching existing
            // PendingIntent for Map.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);


            // API 16 and up use build(), API 11 to 15 use the older getNotification(), and API 9
            // and 10 use the support-library NotificationCompat builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                Notification.Builder mBuilder =
                    new Notification.Builder(this)
                            .setSmallIcon(MainActivity.my_notif_icon)
                            .setContentTitle(MainActivity.my_notif_name)
                            .setContentText(MainActivity.my_notif_text)
                            .setContentIntent(pIntent);

                Notification b = mBuilder.build();

                // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
                // action.
                b.flags |= Notification.FLAG_NO_CLEAR;

                NotificationManager mNotificationManager = (NotificationManager)  this.getSystemService(Context.NOTIFICATION_SERVICE);

                // This posts b under my_notif_id, the id that startForeground takes over and
                // stopForeground(true) removes.
                mNotificationManager.notify(MainActivity.my_notif_id, b);


                this.startForeground(MainActivity.my_notif_id, b);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                Notification.Builder mBuilder =
                        new Notification.Builder(this)
                                .setSmallIcon(MainActivity.my_notif_icon)
                                .setContentTitle(MainActivity.my_notif_name)
                                .setContentText(MainActivity.my_notif_text)
                                .setContentIntent(pIntent);

                Notification b = mBuilder.getNotification();

                b.flags |= Notification.FLAG_NO_CLEAR;

                this.startForeground(MainActivity.my_notif_id, b);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                Notification.Builder mBuilder =
                        new Notification.Builder(this)
                                .setSmallIcon(MainActivity.my_notif_icon)
                                .setContentTitle(MainActivity.my_notif_name)
                                .setContentText(MainActivity.my_notif_text)
                                .setContentIntent(pIntent);

                Notification b = mBuilder.getNotification();

                b.flags |= Notification.FLAG_NO_CLEAR;

                this.startForeground(MainActivity.my_notif_id, b);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                            .setSmallIcon(MainActivity.my_notif_icon)
                            .setContentTitle(MainActivity.my_notif_name)
                            .setContentText(MainActivity.my_notif_text)
                            .setContentIntent(pIntent);

                Notification b = mBuilder.build();

                b.flags |= Notification.FLAG_NO_CLEAR;

                this.startForeground(MainActivity.my_notif_id, b);

            }

        } catch(Exception p) {}

    }

}
