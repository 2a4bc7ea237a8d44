package com.daldato.iambatman

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    /**
     * Called when the InstanceID token is refreshed.
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // The !! throws when no token is available yet, so nothing is logged or passed on.
        Log.d("LOTTIE", "Refreshed token: " + refreshedToken!!)

        sendRegistrationToServer(refreshedToken)
    }

    /**
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        // No server registration is performed.
    }
}
