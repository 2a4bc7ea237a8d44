/*
 * Shows a four-column grid of sound clips. Tapping a clip plays it, and a floating button stops
 * the playback. Each clip can also be set as the ringtone or notification sound, or shared, and
 * the store page can be opened. A single MediaPlayer in mPlayer is stopped, reset and released
 * before every replacement, so only one clip sounds at a time; onStop stops it and onDestroy
 * releases it. The adapter reports taps through an OnListClick callback, which sends ringtone
 * choices through a dialog to setRing and sharing to SendUtil. An interstitial ad is loaded at
 * start and reloaded each time one is closed.
 */
package com.daldato.iambatman

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Adapter positions index straight into this list, so it must hold the same items, in the same
     * order, as the list handed to the adapter.
     */
    var soundList: ArrayList<SoundTrack>? = null
    private var mAdapter: PickleAdapter? = null
    /**
     * The one live player; any code that assigns a new player must first stop, reset and release
     * the old one, as the tap handler and onClick do.
     */
    var mPlayer: MediaPlayer? = null
    /**
     * Kept so that showToast can cancel the previous message before showing a new one.
     */
    private var m_currentToast: Toast? = null
    var floatingBtn: FloatingActionButton? = null
    private var mInterstitialAd: InterstitialAd? = null
    private var counterAd = 0
    /**
     * Once true, onRingTone and onShare skip the storage permission check, even if the permission
     * was denied.
     */
    var storagePermissionChecked = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The views must be looked up before loadList runs, because it dereferences floatingBtn
        // and recyclerView with !!.
        recyclerView = findViewById(R.id.list_rick)
        floatingBtn = findViewById(R.id.floating_pause)
        floatingBtn!!.setOnClickListener(this)
        loadList()
        loadAds()
    }

    /**
     * The result arrives in onRequestPermissionsResult under the same MULTIPLE_PERMISSIONS request
     * code.
     */
    fun requestWritePermission() {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ActivityCompat.requestPermissions(this,
                permissions,
                MULTIPLE_PERMISSIONS)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first permission and its grant result are read, which matches the single
            // permission that requestWritePermission asks for.
            MULTIPLE_PERMISSIONS -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Ask again while the permission is denied, unless the user chose not to be
                    // asked again
                    ActivityCompat.requestPermissions(this,
                            permissions,
                            MULTIPLE_PERMISSIONS)
                }
                return
            }

        }
    }


    private fun loadAds() {
        // The SDK is initialised with the app id string before the interstitial is built with its
        // separate unit id.
        MobileAds.initialize(this, getString(R.string.app_unit))
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.ad_unit)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Reloading on close keeps a fresh ad ready for the next time one is wanted.
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }

            // A failed load is only passed to super; nothing schedules a retry.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }
        }
    }

    private fun loadList() {
        prepareRickData()
        // A player for the first clip is created up front, so mPlayer is non-null before any tap.
        // It is not started. If create returns null, the !! below throws, and the catch turns that
        // into a toast.
        mPlayer = MediaPlayer.create(this, soundList!![0].soundId)
        try {
            if (mPlayer!!.isPlaying) {
                mPlayer!!.stop()
                mPlayer!!.reset()
                mPlayer!!.release()
            }

            // Hides the pause button when a clip finishes on its own.
            mPlayer!!.setOnCompletionListener { floatingBtn!!.visibility = View.GONE }
            floatingBtn!!.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("sound Problem restart app")
        }

        mAdapter = PickleAdapter()
        mAdapter!!.setList(soundList)
        // Every callback receives an adapter position and uses it directly as an index into
        // soundList.
        mAdapter!!.clickListener(object : OnListClick {
            override fun onClick(v: View, position: Int) {
                try {
                    // A player that is still playing is stopped, and the old player is reset and
                    // released before the reference is replaced, so two sounds never play at once.
                    if (mPlayer != null) {
                        if (mPlayer!!.isPlaying) {
                            mPlayer!!.stop()
                        }
                        mPlayer!!.reset()
                        mPlayer!!.release()
                    }
                    mPlayer = MediaPlayer.create(this@MainActivity, soundList!![position].soundId)
                    // create returns a prepared player, so it starts at once and the pause button
                    // appears with the running sound.
                    mPlayer!!.start()
                    floatingBtn!!.visibility = View.VISIBLE

                    mPlayer!!.setOnCompletionListener { floatingBtn!!.visibility = View.GONE }

                } catch (e: Exception) {
                    e.printStackTrace()
                    showToast("sound Problem restart app")
                }

            }

            // The permission request is asynchronous, so the dialog opens at once whether or not
            // storage access is granted yet.
            override fun onRingTone(selectedItem: Int) {
                if (!storagePermissionChecked) {
                    val storagePermission = ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission()
                    }
                    storagePermissionChecked = true
                }

                // The dialog's buttons decide whether setRing sets a ringtone or a notification
                // sound.
                showSimpleDialog(this@MainActivity, R.string.alert_title, R.string.aert_body, true, selectedItem)
            }

            override fun onRate() {
                // The pause button is hidden here, but the player is left as it is.
                floatingBtn!!.visibility = View.GONE
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
            }

            override fun onShare(selectedItem: Int) {
                if (!storagePermissionChecked) {
                    val storagePermission = ActivityCompat.checkSelfPermission(this@MainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                        requestWritePermission()
                    }
                    storagePermissionChecked = true
                }

                // Passes the clip's raw resource id and display name; a null name throws here.
                SendUtil.sendAppAudio(this@MainActivity, soundList!![selectedItem].soundId, soundList!![selectedItem].name!!)
            }
        })

        // With the 20 clips from prepareRickData, four columns give five full rows.
        val numberOfColumns = 4
        val gridLayoutManager = GridLayoutManager(this, numberOfColumns)
        recyclerView!!.layoutManager = gridLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.adapter = mAdapter
    }

    /**
     * Builds 20 entries that cycle through eight raw resources: positions 0–7 and 8–15 map to
     * sounds 1–8, and positions 16–19 map to sounds 1–4. For example, position 10 plays
     * sound_batman3. Every entry has the same name.
     */
    private fun prepareRickData() {
        soundList = ArrayList()
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman1))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman2))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman3))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman4))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman5))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman6))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman7))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman8))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman1))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman2))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman3))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman4))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman5))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman6))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman7))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman8))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman1))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman2))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman3))
        soundList!!.add(SoundTrack("Im Batman", R.raw.sound_batman4))
    }

    /**
     * The player is only stopped here, not released, so a later tap or pause can still reset and
     * release it. A null player throws inside the try and is only logged.
     */
    override fun onStop() {
        super.onStop()

        try {
            if (mPlayer!!.isPlaying) {
                mPlayer!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the last player, if there is one, when the activity goes away.
        mPlayer?.release()
    }

    /**
     * Cancelling first means rapid calls replace the visible message instead of queuing several
     * long toasts.
     */
    internal fun showToast(text: String) {
        if (m_currentToast != null) {
            m_currentToast!!.cancel()
        }
        m_currentToast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        m_currentToast!!.show()
    }

    fun showSimpleDialog(context: Context,
                         @StringRes titleResourceId: Int, @StringRes messageResourceId: Int,
                         cancelable: Boolean, selectedItem: Int) {
        // The builder is themed with AlertDialogStyle and uses the passed context rather than the
        // activity itself.
        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogStyle)
        alertDialog.setTitle(titleResourceId)
        alertDialog.setMessage(messageResourceId)
        if (titleResourceId != -1) {
            alertDialog.setTitle(titleResourceId)
        }
        alertDialog.setCancelable(cancelable)
        // The positive button, labelled with set_notifiction, sets a notification sound (ringtone
        // = false).
        alertDialog.setPositiveButton(R.string.set_notifiction) { dialog, which ->
            setRing(false, selectedItem)
            dialog.dismiss()
        }

        // The negative button, labelled with set_ringtone, sets a ringtone (ringtone = true).
        alertDialog.setNegativeButton(R.string.set_ringtone) { dialog, which ->
            setRing(true, selectedItem)
            dialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * ringtone = true sets a ringtone and false sets a notification sound.
     */
    private fun setRing(ringtone: Boolean, selectedItem: Int) {

        // From API 23 the app needs the write-settings grant before it can change system sounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(applicationContext)) {
                // Without the grant, the system settings screen for this package is opened and
                // nothing is set; the user has to choose the clip again after granting.
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + application.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                // PickleRickUtils.setAsRing reports success as a Boolean. Only on success does the
                // adapter learn which position was set and whether it was a ringtone or a
                // notification.
                if (PickleRickUtils.setAsRing(this, soundList!![selectedItem].soundId, soundList!![selectedItem].name!!, ringtone)) {
                    Log.i("RingTone", "Ringtone Set to Resource: " + soundList!![selectedItem].name!!)
                    showToast((if (ringtone) "ringtone" else "notification") + " set to " + soundList!![selectedItem].name!!)
                    mAdapter!!.setRingTone(selectedItem, ringtone)
                } else {
                    Log.i("RingTone", "no set")
                    // On failure the toast reads, for example, "no setringtone" for ringtone =
                    // true.
                    showToast("no set" + if (ringtone) "ringtone" else "notification")
                }
            }
        } else {
            // Below API 23 there is no runtime write-settings check, so the clip is set directly,
            // along the same success and failure paths as above.
            if (PickleRickUtils.setAsRing(this, soundList!![selectedItem].soundId, soundList!![selectedItem].name!!, ringtone)) {
                Log.i("RingTone", "Ringtone Set to Resource: " + soundList!![selectedItem].name!!)
                showToast((if (ringtone) "ringtone" else "notification") + " set to " + soundList!![selectedItem].name!!)
                mAdapter!!.setRingTone(selectedItem, ringtone)
            } else {
                Log.i("RingTone", "no set")
                showToast("no set" + if (ringtone) "ringtone" else "notification")
            }
        }


    }

    /**
     * Handles only the floating pause button, which is registered in onCreate.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.floating_pause -> try {
                if (mPlayer != null) {
                    if (mPlayer!!.isPlaying) {
                        mPlayer!!.stop()
                    }
                    mPlayer!!.reset()
                    mPlayer!!.release()

                }
                // A fresh, unstarted player for the first clip replaces the released one, so
                // mPlayer stays non-null for onStop and the next tap.
                mPlayer = MediaPlayer.create(this, soundList!![0].soundId)
                floatingBtn!!.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * The request code shared by requestWritePermission and onRequestPermissionsResult; the
         * two must stay the same value.
         */
        private const val MULTIPLE_PERMISSIONS = 2
    }
}
