/*
 * Drives MainActivity under Robolectric on a fixed 411 by 800 dp screen. Each test starts from
 * start(), which registers HostMedia so each new media player gets a 600 ms duration and
 * device-like wrong-state errors, builds the activity through setup, and drains the main looper.
 * Every tap also drains the looper, so posted work runs before the asserts. The tests read the
 * activity's own player through mPlayer and its private interstitial by reflection, and check
 * system effects (toasts, started intents, permission requests, default sounds) through
 * Robolectric shadows.
 */
package com.daldato.iambatman

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun start() {
        // Registered before setup, so the create listener is in place before any player exists.
        HostMedia.register()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        list = activity.findViewById(R.id.list_rick)
        // Runs work posted to the main looper during setup, such as the failed ad load, before any
        // test looks at the screen.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A position that is not laid out gives no view holder and fails here, so only tiles visible
     * on the 800 dp screen can be used.
     */
    private fun tile(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * Only STARTED counts as playing; a released or completed player does not.
     */
    private fun playing() = shadowOf(activity.mPlayer).state == State.STARTED

    private fun pauseVisibility() = activity.findViewById<View>(R.id.floating_pause).visibility

    @Test
    fun startShowsTwentyTilesOfTwoKindsAndRequestsTheInterstitial() {
        val adapter = list.adapter!!
        assertEquals(20, adapter.itemCount)
        // Positions 0 to 11 are sound tiles of type 0 and 12 to 19 are type 1, so tile 12 is the
        // first tile of the second kind.
        assertEquals(List(12) { 0 } + List(8) { 1 }, (0 until 20).map { adapter.getItemViewType(it) })
        assertEquals("Im Batman", tile(0).findViewById<AppCompatTextView>(R.id.item_main_name).text)
        assertEquals(View.GONE, pauseVisibility())
        val ad = MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        assertEquals(activity.getString(R.string.ad_unit), (ad.get(activity) as InterstitialAd).adUnitId)
    }

    @Test
    fun tapPlaysThatTilesSoundAndAnotherTapStopsIt() {
        // Tile 3 plays sound_batman4; the other tests show the same shift, for example tile 2 with
        // sound_batman3 and tile 1 with sound_batman2.
        tap(tile(3))
        assertNull(ShadowToast.getTextOfLatestToast())
        val first = activity.mPlayer!!
        assertEquals(HostMedia.source(R.raw.sound_batman4), shadowOf(first).dataSource)
        assertEquals(State.STARTED, shadowOf(first).state)
        assertEquals(View.VISIBLE, pauseVisibility())
        assertEquals(Typeface.BOLD, tile(3).findViewById<AppCompatTextView>(R.id.item_main_name).typeface.style)

        tap(tile(5))
        // END is the state after release, so tapping another tile releases the playing player and
        // makes a new one.
        assertEquals(State.END, shadowOf(first).state)
        assertNotEquals(first, activity.mPlayer)
        assertTrue(playing())

        // Moves the clock 700 ms, past the 600 ms sound, so the player completes and the pause
        // button hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HostMedia.DURATION_MS + 100L))
        assertEquals(View.GONE, pauseVisibility())

        val finished = activity.mPlayer!!
        tap(tile(1))
        // After completion mPlayer still holds the finished player, and the next tap releases it.
        assertEquals(State.END, shadowOf(finished).state)
        controller.pause().stop()
        assertFalse(playing())
    }

    @Test
    fun pauseButtonStopsTheSoundAndHidesItself() {
        tap(tile(2))
        val player = activity.mPlayer!!
        tap(activity.findViewById(R.id.floating_pause))
        assertEquals(State.END, shadowOf(player).state)
        assertEquals(View.GONE, pauseVisibility())
    }

    @Test
    fun moreTileOpensTheMarketPage() {
        tap(tile(12))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=com.daldato.iambatman", intent.dataString)
        assertEquals(View.GONE, pauseVisibility())
    }

    private fun rawBytes(id: Int) = activity.resources.openRawResource(id).use { it.readBytes() }

    private fun storedBytes(type: Int) =
        activity.contentResolver.openInputStream(defaultSound(type)!!)!!.use { it.readBytes() }

    private fun ringDialog(position: Int): AlertDialog {
        // Tapping the tile's image, not the tile, opens the dialog and asks for storage
        // permission.
        tap(tile(position).findViewById(R.id.item_main_image))
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun defaultSound(type: Int) = RingtoneManager.getActualDefaultRingtoneUri(activity, type)

    @Test
    fun tileImageSetsItsSoundAsNotificationSoundOrRingtone() {
        val dialog = ringDialog(2)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertEquals(activity.getString(R.string.alert_title), dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertEquals(activity.getString(R.string.aert_body), dialog.findViewById<TextView>(android.R.id.message)!!.text)

        // The positive button sets the notification sound and the negative button sets the
        // ringtone.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals("notification set to Im Batman", ShadowToast.getTextOfLatestToast())
        val notification = defaultSound(RingtoneManager.TYPE_NOTIFICATION)
        assertArrayEquals(rawBytes(R.raw.sound_batman3), storedBytes(RingtoneManager.TYPE_NOTIFICATION))

        tap(ringDialog(4).getButton(AlertDialog.BUTTON_NEGATIVE))
        assertEquals("ringtone set to Im Batman", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(rawBytes(R.raw.sound_batman5), storedBytes(RingtoneManager.TYPE_RINGTONE))
        // Setting the ringtone leaves the notification default where it was.
        assertEquals(notification, defaultSound(RingtoneManager.TYPE_NOTIFICATION))
    }

    @Test
    fun longPressSharesTheSoundAsAnMp3() {
        // No idle follows, so the file write and the chooser start are expected within the long
        // press itself.
        tile(1).performLongClick()
        val file = File(Environment.getExternalStorageDirectory(), "Im Batman.mp3")
        assertArrayEquals(rawBytes(R.raw.sound_batman2), file.readBytes())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share Im Batman", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/*", send.type)
        assertEquals("file://" + file.path, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun deniedStorageIsAskedAgainUntilNeverAskAgainAndNoWriteSettingsGrantSetsNothing() {
        val dialog = ringDialog(0)
        val first = shadowOf(activity).lastRequestedPermission
        // Feeds the first request's code back as denied, as the system dialog would.
        val deny = { activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED)) }
        // With the rationale flag on, a denial makes the activity ask again with the same
        // permission.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        deny()
        val second = shadowOf(activity).lastRequestedPermission
        assertNotSame(first, second)
        assertEquals(first.requestedPermissions.toList(), second.requestedPermissions.toList())
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        deny()
        // With the rationale flag off (never ask again), a denial makes no new request.
        assertSame(second, shadowOf(activity).lastRequestedPermission)

        val appOps = activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // MODE_ERRORED for WRITE_SETTINGS leaves the app without that grant, so choosing ringtone
        // opens the app's write-settings page and no default ringtone gets set.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.packageName, AppOpsManager.MODE_ERRORED)
        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE))
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertEquals("package:com.daldato.iambatman", settings.dataString)
        assertNull(defaultSound(RingtoneManager.TYPE_RINGTONE))

        // 0 is never a resource id, so setAsRing fails inside its try and returns false.
        assertFalse(PickleRickUtils.setAsRing(activity, 0, "Im Batman", true))
    }
}
