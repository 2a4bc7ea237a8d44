package com.daldato.iambatman

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h800dp")
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun start() {
        HostMedia.register()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        list = activity.findViewById(R.id.list_rick)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tile(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    private fun playing() = shadowOf(activity.mPlayer).state == State.STARTED

    private fun pauseVisibility() = activity.findViewById<View>(R.id.floating_pause).visibility

    @Test
    fun startShowsTwentyTilesOfTwoKindsAndRequestsTheInterstitial() {
        val adapter = list.adapter!!
        assertEquals(20, adapter.itemCount)
        assertEquals(List(12) { 0 } + List(8) { 1 }, (0 until 20).map { adapter.getItemViewType(it) })
        assertEquals("Im Batman", tile(0).findViewById<AppCompatTextView>(R.id.item_main_name).text)
        assertEquals(View.GONE, pauseVisibility())
        val ad = MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        assertEquals(activity.getString(R.string.ad_unit), (ad.get(activity) as InterstitialAd).adUnitId)
    }

    @Test
    fun tapPlaysThatTilesSoundAndAnotherTapStopsIt() {
        tap(tile(3))
        val first = activity.mPlayer!!
        assertEquals(DataSource.toDataSource("android.resource://com.daldato.iambatman/" + R.raw.sound_batman4),
            shadowOf(first).dataSource)
        assertEquals(State.STARTED, shadowOf(first).state)
        assertEquals(View.VISIBLE, pauseVisibility())
        assertEquals(Typeface.BOLD, tile(3).findViewById<AppCompatTextView>(R.id.item_main_name).typeface.style)

        tap(tile(5))
        assertEquals(State.END, shadowOf(first).state)
        assertNotEquals(first, activity.mPlayer)
        assertTrue(playing())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HostMedia.DURATION_MS + 100L))
        assertEquals(View.GONE, pauseVisibility())

        tap(tile(1))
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
}
