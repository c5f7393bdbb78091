/*
 * Drives a returning user's app from the home screen into help through the menu and checks the
 * bundled page the web view loaded. It then taps the online-help button twice: first the view
 * intent is only recorded, then Robolectric refuses unresolved intents and the app must show its
 * toast. Finally the dismiss button must lead back to the home screen. Every step acts on the same
 * activity, so the assertions only hold in this order.
 */
package com.renvodor.playscore.view

import android.content.Intent
import android.webkit.WebView
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.destination
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpFragmentTest {
    @Test
    fun helpFromTheMenuShowsThePageOpensOnlineHelpAndGoesBack() {
        skipFirstStart()
        val activity = startApp().get()
        settle { activity.destination == R.id.destination_MainFragment }
        activity.tap(R.id.action_clickHelp)
        assertEquals(R.id.destination_HelpFragment, activity.destination)
        val page = shadowOf(activity.screen.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertEquals("file:///android_asset/en/AppInfo.html", page)
        // Reading the asset shows that the file the web view points at is packaged and holds HTML.
        assertTrue(app.assets.open("en/AppInfo.html").reader().readText().contains("<body>"))

        activity.tap(R.id.online_help_button)
        val online = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, online.action)
        assertEquals(activity.getString(R.string.url_playscore_help), online.dataString)
        // With this flag, Robolectric's startActivity throws ActivityNotFoundException when
        // nothing resolves the intent, so the next tap must reach the app's own fallback.
        shadowOf(app).checkActivities(true) // no browser: the app's toast
        activity.tap(R.id.online_help_button)
        assertEquals(activity.getString(R.string.toast_no_web_browser), ShadowToast.getTextOfLatestToast())

        activity.tap(R.id.dismiss_help)
        assertTrue(settle(2) { activity.destination == R.id.destination_MainFragment })
    }
}
