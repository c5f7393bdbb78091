/*
 * Robolectric tests of the About screen. openAbout stores a crash-reporting consent, starts the
 * app past the first-start help, waits for home and taps About in the menu. One test reads the
 * three version labels, follows the share-logs tap to the chooser, and opens the zip its content
 * URI names in the cache's export folder. The other test turns the consent switch off, on and off
 * again, checking the stored preferences, both collection flags and each dialog it opens. A
 * temporary security manager catches the process exit that the final restart requests.
 */
package com.renvodor.playscore.view

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.destination
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.Permission
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    /** Home (help and consent already answered), then About from the main menu. */
    private fun openAbout(consent: Boolean): MainActivity {
        skipFirstStart()
        // Written before the app starts, so the About switch opens in this state: the first test
        // uses false, the second true.
        app.appPreferences.crashlyticsIsEnabled.set(consent)
        val activity = startApp().get()
        // Waits for home before tapping, so the About action is tapped from the main screen.
        settle { activity.destination == R.id.destination_MainFragment }
        activity.tap(R.id.action_clickAbout)
        assertEquals(R.id.destination_AboutFragment, activity.destination)
        return activity
    }

    /**
     * Reads a label from the view of the fragment now shown, so it works only while About is on
     * top.
     */
    private fun MainActivity.text(id: Int) = screen.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheVersionsAndSharesTheLogsAsZip() {
        val about = openAbout(consent = false)
        // The version strings must match exactly, prefix included.
        assertEquals("PlayScore version 1.5.8", about.text(R.id.app_version))
        assertEquals("PlayScore MIDI player version 1.3.3", about.text(R.id.midiplayer_text))
        assertEquals("Music recognition engine version 4.339", about.text(R.id.readscorelib_text))

        about.tap(R.id.share_logs)
        val shadow = shadowOf(about)
        // The chooser is not started at once, so the test waits up to 5 seconds for it before
        // taking it.
        assertTrue(settle(5) { shadow.peekNextStartedActivity() != null })
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, and the file travels in that
        // intent as EXTRA_STREAM with the FileProvider authority.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.renvodor.playscore.fileprovider", uri.authority)
        // The URI's last segment is the file name under cacheDir/export, so the zip is opened
        // straight from disk rather than through a content resolver.
        ZipFile(File(File(app.cacheDir, "export"), uri.lastPathSegment!!)).use { zip ->
            val log = zip.getInputStream(zip.getEntry("logcat.txt")).reader().readText()
            assertTrue(log.contains("MidiPlayer2")) // a line the app logged
        }
    }

    /**
     * Thrown from checkExit so that System.exit hands control back to the test instead of ending
     * the JVM; status keeps the exit code for the assertion.
     */
    private class ExitCalled(val status: Int) : SecurityException()

    /**
     * SecurityManager and setSecurityManager are deprecated and marked for removal in recent JDKs;
     * the suppression covers both warnings.
     */
    @Suppress("DEPRECATION", "removal")
    @Test
    fun consentSwitchStoresTheAnswerAndRestartEndsTheProcess() {
        val about = openAbout(consent = true)
        val switch = about.screen.requireView().findViewById<SwitchMaterial>(R.id.consent_switch)
        assertTrue(switch.isChecked)

        about.tap(R.id.consent_group) // on -> off: refusal stored, collection off, restart asked
        /**
         * Both stored flags must be false, because the one switch covers crash reporting and
         * analytics together.
         */
        assertFalse(app.appPreferences.crashlyticsIsEnabled.get() || app.appPreferences.analyticsEnabled.get())
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled)
        /**
         * Confirming this dialog would end the process; reject keeps About on screen with the
         * switch off.
         */
        assertEquals(R.id.destination_RestartAppDialogFragment, about.destination)
        about.tap(R.id.reject_button) // keeps running
        assertEquals(R.id.destination_AboutFragment, about.destination)
        assertFalse(switch.isChecked)

        about.tap(R.id.consent_group) // off -> on: the consent dialog, the switch follows the answer
        assertEquals(R.id.destination_AnalyticsConsentDialogFragment, about.destination)
        about.tap(R.id.confirm_button)
        assertTrue(switch.isChecked && app.appPreferences.crashlyticsIsEnabled.get())

        /**
         * A third tap turns the switch from on to off again, so the restart dialog opens once
         * more, and this time it is confirmed.
         */
        about.tap(R.id.consent_group)
        /**
         * Installed only around the confirm tap. checkPermission allows everything else so the run
         * is unaffected, while checkExit turns System.exit into an ExitCalled.
         */
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw ExitCalled(status)
        })
        /**
         * runCatching collects the exception without failing the test; finally removes the manager
         * even if the tap throws something else, so later tests exit normally.
         */
        val exit = try {
            runCatching { about.tap(R.id.confirm_button) }.exceptionOrNull()
        } finally {
            System.setSecurityManager(null)
        }
        /**
         * The exit exception may arrive wrapped by the code it passes through, so the cause chain
         * is walked to the first ExitCalled; 0 is the normal exit status.
         */
        assertEquals(0, generateSequence(exit) { it.cause }.filterIsInstance<ExitCalled>().first().status)
        assertFalse(app.appPreferences.crashlyticsIsEnabled.get()) // what the next start reads
    }
}
