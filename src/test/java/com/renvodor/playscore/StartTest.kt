/*
 * Follows the app's start through its first screens in Robolectric. A first start passes the
 * analytics-consent dialog and help once before reaching home, and a later start opens on home
 * with nothing behind it. The second test makes the billing store unreachable through a system
 * property before the lazily loaded application starts. It then checks when the cannot-contact
 * dialog appears and that its button gives the free feature set.
 */
package com.renvodor.playscore

import android.view.View
import com.android.billingclient.api.BillingClient
import com.renvodor.playscore.view.dialogs.AnalyticsConsentDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallReachesHomeThroughHelpAndConsentOnce() {
        val start = startApp()
        val first = start.get()
        val splash = first.findViewById<View>(R.id.splash_image)
        // The splash shows right after setup, before settle has run the looper.
        assertEquals(View.VISIBLE, splash.visibility)
        // The store stand-in answers unpaid: the free feature set, so setup completes and the consent dialog shows over help.
        assertTrue(settle { first.destination == R.id.destination_AnalyticsConsentDialogFragment })
        // An empty feature set, not null, is what the unpaid answer leaves.
        assertEquals(emptySet<Any>(), app.featureModelRepository.features.value)
        assertEquals(View.GONE, splash.visibility)
        assertEquals(R.id.destination_HelpFragment, first.navController!!.previousBackStackEntry!!.destination.id)
        first.tap(R.id.confirm_button)
        assertTrue(settle { first.destination == R.id.destination_HelpFragment })
        assertTrue(app.appPreferences.analyticsConsentAsked.get() && app.appPreferences.crashlyticsIsEnabled.get())
        first.tap(R.id.dismiss_help)
        assertTrue(settle { first.destination == R.id.destination_MainFragment })
        assertTrue(app.appPreferences.helpSeen.get())

        // The first activity is torn down, and the second start keeps the preferences written
        // above.
        start.pause().stop().destroy()
        val second = startApp().get()
        settle(12)
        assertEquals(R.id.destination_MainFragment, second.destination)
        assertNull(second.navController!!.previousBackStackEntry)
    }

    /** Lazy: the app (and its billing client) starts only after the store is made unreachable. */
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Test
    fun unreachableStoreIsNoticedAfterTenSecondsAndItsOkGivesFreeMode() {
        System.setProperty(BillingClient.UNREACHABLE_PROPERTY, "true")
        try {
            val activity = startApp().get()
            // After 9 s of app time the dialog is absent and the features are still null; the
            // dialog must then appear within the next 2 s.
            settle(9)
            assertFalse(activity.destination == R.id.destination_CannotContactPlayStoreDialogFragment)
            assertNull(app.featureModelRepository.features.value)
            assertTrue(settle(2) { activity.destination == R.id.destination_CannotContactPlayStoreDialogFragment })
            activity.tap(R.id.confirm_button)
            assertEquals(emptySet<Any>(), app.featureModelRepository.features.value)
            assertTrue(settle { activity.screen is AnalyticsConsentDialogFragment })
        } finally {
            // Cleared even on failure, so later tests of this JVM reach the store.
            System.clearProperty(BillingClient.UNREACHABLE_PROPERTY)
        }
    }
}
