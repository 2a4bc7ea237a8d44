/*
 * Checks the app's Firebase services by delivering intents the way the platform would: deliver
 * asks the package manager which service in this app answers the intent's action, loads that class
 * by name and runs it through Robolectric's create and start. The tests therefore depend on the
 * manifest entries, not on naming the service classes. One test checks the notification a push
 * message posts; the other checks the token-refresh log line.
 */
package com.daldato.iambatman

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FirebaseServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Starts the service that the app's manifest registers for the intent's action. */
    private fun deliver(intent: Intent) {
        // setPackage limits the query to this app, and single() fails the test when the manifest
        // registers no service, or more than one, for the action.
        val service = context.packageManager.queryIntentServices(intent.setPackage(context.packageName), 0)
            .single().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(service.name) as Class<Service>
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1)
    }

    @Test
    fun pushMessagePostsANotificationThatOpensTheScreen() {
        // gcm.notification.body is the extra that RemoteMessage reads as the notification's body.
        deliver(Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "1234").putExtra("gcm.notification.body", "Where is she?"))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The app's notification is expected under id 0.
        val notification = shadowOf(manager).getNotification(0)
        assertEquals("FCM Message", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Where is she?", notification.extras.getString(Notification.EXTRA_TEXT))
        @Suppress("DEPRECATION")
        assertEquals(Uri.parse("android.resource://com.daldato.iambatman/" + R.raw.iam_batman), notification.sound)
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Without a body extra, getNotification gives null; the title stays the same and no text
        // is set.
        deliver(Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "1234").putExtra("mood", "grim"))
        // The second post reuses id 0, so reading id 0 now sees the data-only message.
        val dataOnly = shadowOf(manager).getNotification(0)
        assertEquals("FCM Message", dataOnly.extras.getString(Notification.EXTRA_TITLE))
        assertNull(dataOnly.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun tokenRefreshLogsTheInstanceToken() {
        deliver(Intent("com.google.firebase.INSTANCE_ID_EVENT"))
        // getInstance keeps one instance, so the token read here matches the one the service
        // logged.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().token,
            ShadowLog.getLogsForTag("LOTTIE").single().msg)
    }
}
