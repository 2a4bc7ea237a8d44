package com.daldato.iambatman

import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior
import org.robolectric.shadows.util.DataSource

/**
 * The host's part of playing the app's raw sounds: what a device's decoder would tell of each
 * (600 ms long, ready at once), which Robolectric's media player needs before it plays one, and a
 * device's answer to a call in the wrong state, an IllegalStateException, once the player has its
 * data source (Robolectric's own MediaPlayer.create would fail the check before that).
 */
object HostMedia {
    const val DURATION_MS = 600

    /** The data source that MediaPlayer.create gives a player for a raw sound. */
    fun source(id: Int): DataSource = DataSource.toDataSource("android.resource://com.daldato.iambatman/$id")

    fun register() {
        var created: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> created = shadow }
        ShadowMediaPlayer.setMediaInfoProvider { _ ->
            created!!.invalidStateBehavior = InvalidStateBehavior.EMULATE
            ShadowMediaPlayer.MediaInfo(DURATION_MS, 0)
        }
    }
}
