// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): no crash
// service exists here, so it logs what it is told and keeps the collection flag for a run to read.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    /** Whether collection is on; on until the app turns it off, as with the real default. */
    @Volatile
    var isCrashlyticsCollectionEnabled = true
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "setCrashlyticsCollectionEnabled($enabled)")
        isCrashlyticsCollectionEnabled = enabled
    }

    fun deleteUnsentReports() {
        Log.i(TAG, "deleteUnsentReports()")
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "recordException (collection ${if (isCrashlyticsCollectionEnabled) "on" else "off"})", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
