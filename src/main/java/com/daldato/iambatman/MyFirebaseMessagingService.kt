/*
 * Turns each incoming push message into a notification that opens the app when tapped.
 * onMessageReceived passes the message body to sendNotification, which builds a notification that
 * launches MainActivity, plays a bundled sound and clears itself once tapped. The sender and body
 * are then logged.
 */
package com.daldato.iambatman

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {


        // The notification is posted before logging. A message with no notification payload (data
        // only) posts it with no text.
        sendNotification(remoteMessage!!.notification?.body)


        Log.d(TAG, "From: " + remoteMessage.from!!)
        Log.d(TAG, "Notification Message Body: " + remoteMessage.notification?.body)
    }

    private fun sendNotification(messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT makes this pending intent usable for a single send only.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(Uri.parse("android.resource://" + packageName + "/" + R.raw.iam_batman))
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The notification id is always 0, so each new message replaces the one already shown
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build())
    }

    companion object {

        private var TAG = "Firebase_MSG"
    }
}
