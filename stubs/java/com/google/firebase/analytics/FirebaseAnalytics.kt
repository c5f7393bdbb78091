// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): no analytics
// service exists here, so it logs what it is told and keeps the collection flag for a run to read.
package com.google.firebase.analytics

import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** Whether collection is on; on until the app turns it off, as with the real default. */
    @Volatile
    var isAnalyticsCollectionEnabled = true
        private set

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "setAnalyticsCollectionEnabled($enabled)")
        isAnalyticsCollectionEnabled = enabled
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        internal val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
