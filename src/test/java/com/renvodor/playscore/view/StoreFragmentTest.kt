/*
 * Tests the subscription store and the paths that lead to it. It checks the listed products and
 * prices with none current, a product's dialog, and a purchase call that leaves the features
 * empty. It also covers marking and refreshing a current subscription, the manage link with and
 * without a handler, and the padlock on a locked PDF leading through the subscription dialog to
 * the store. The last test checks when an in-app review is requested. home() waits for the store's
 * feature answer, and openStore() waits for the filled list, before any assertion reads them.
 */
package com.renvodor.playscore.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.purchase
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class StoreFragmentTest {

    /**
     * Flattens every TextView under view, depth first, so list rows and dialogs can be checked as
     * plain strings.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    private fun MainActivity.storeTexts() = texts(screen.requireView().findViewById(R.id.store_items))

    /** A returning user's home screen, once the store has answered. */
    private fun home(): MainActivity {
        skipFirstStart()
        val activity = startApp().get()
        // A non-null features value, even an empty one, marks the store as having answered; later
        // assertions compare against it.
        assertTrue(settle { activity.destination == R.id.destination_MainFragment && app.featureModelRepository.features.value != null })
        return activity
    }

    private fun MainActivity.openStore() = apply {
        tap(R.id.action_clickStore)
        assertTrue(settle { storeTexts().size >= 14 })
    }

    @Test
    fun storeListsTheSubscriptionsWithNoneCurrentAndProceedLeavesTheFeaturesFree() {
        val activity = home().openStore()
        val shown = activity.storeTexts()
        assertEquals(listOf("One month subscriptions", "Productivity Monthly", "€2.99"), shown.take(3))
        // Four texts start with the euro sign, the price rows.
        assertEquals(4, shown.count { it.startsWith("€") })
        assertTrue(shown.none { it.startsWith("Current subscription") })

        // Child 0 is the section header seen as the first text, so child 1 is the Productivity
        // Monthly row.
        activity.screen.requireView().findViewById<RecyclerView>(R.id.store_items).getChildAt(1).performClick()
        assertTrue(settle { activity.destination == R.id.destination_StoreItemDialogFragment })
        val dialog = { texts(activity.screen.requireView()) }
        assertTrue(settle { dialog().contains("Subscribe") })
        assertEquals(listOf("Productivity Monthly", "Renews every 1 month", "Price: €2.99"),
            dialog().filter { it.startsWith("Productivity") || it.startsWith("Renews") || it.startsWith("Price") })
        activity.tap(R.id.proceed_button) // the stand-in store: cancelled by the user
        // The logged response code shows the purchase call has returned before the features are
        // checked, and these must stay an empty set, not null.
        assertTrue(settle { ShadowLog.getLogsForTag("PlayScoreBillingClient").any { it.msg.startsWith("makePurchase: responseCode=1") } })
        assertEquals(emptySet<Any>(), app.featureModelRepository.features.value)
        activity.tap(R.id.dismiss_button)
        assertEquals(R.id.destination_StoreFragment, activity.destination)
    }

    @Test
    fun currentSubscriptionIsMarkedRefreshAsksTheStoreAgainAndManageOpensItsPage() {
        val activity = home().openStore()
        purchase("subscription.professional.yearly") // told in test code alone; not auto-renewing
        assertTrue(settle { "Current subscription (cancelled)" in activity.storeTexts() })
        // Because the store's answer lacks the purchase, refreshing must remove the marking set
        // above.
        activity.tap(R.id.refresh_subscriptions) // the stand-in store knows of no purchase
        assertTrue(settle { activity.storeTexts().none { it.startsWith("Current subscription") } })

        activity.tap(R.id.manage_subscriptions)
        val manage = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, manage.action)
        // The first tap's intent is only recorded by Robolectric and returned here.
        assertEquals("https://play.google.com/store/account/subscriptions", manage.dataString)
        // From here startActivity throws ActivityNotFoundException for unresolved intents, so the
        // second tap must end in the app's toast.
        shadowOf(app).checkActivities(true) // nothing handles it now
        activity.tap(R.id.manage_subscriptions)
        assertEquals(app.getString(R.string.toast_no_play_store), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unlockingALockedPdfDocumentPromptsAndProceedOpensTheStore() {
        // A one-page blank PDF built with PDFBox is enough to import a document that opens behind
        // the padlock.
        val pdf = ByteArrayOutputStream().also { out -> PDDocument().use { it.addPage(PDPage()); it.save(out) } }
        val id = background {
            app.documentModelRepository.importDocumentFromPdf(pdf.toByteArray().inputStream(), "score.pdf", false, emptySet(), false)
                .getOrThrow().documentId
        }
        val activity = home()
        activity.openDocument(id)
        assertTrue(settle { activity.screen.view?.findViewById<View>(R.id.padlock_closed)?.isShown == true })
        activity.tap(R.id.padlock_closed)
        assertEquals(R.id.destination_BuyASubscriptionDialogFragment, activity.destination)
        assertEquals(app.getString(R.string.dialog_buy_a_subscription_on_unlock_pdf),
            activity.screen.requireView().findViewById<TextView>(R.id.reason).text.toString())
        // Proceed goes on from the dialog to the store, which must fill just as openStore expects.
        activity.tap(R.id.proceed_button)
        assertTrue(settle { activity.destination == R.id.destination_StoreFragment && activity.storeTexts().size >= 14 })
    }

    /** The served review library (no Play Store here) logs each request it is given. */
    @Test
    fun reviewIsRequestedOnlyAfterEightNewDocumentsAndThirtyDays() {
        val requests = { ShadowLog.getLogsForTag("PlayCore").count { it.msg.contains("requestInAppReview") } }
        val prefs = app.appPreferences
        prefs.documentsCreatedImported.set(12)
        prefs.mainFragmentEntriesAtLastReview.set(5)
        // Start: 12 documents against 5 at the last review and 31 days since it, so the time is
        // met but the document count is not.
        prefs.lastReviewTimestamp.set(Instant.now().minus(Duration.ofDays(31)).epochSecond)
        val activity = home() // 7 documents since the last prompt
        // Leaving for About and coming back gives the home screen a new entry, after which the
        // requests are counted.
        fun visitHome() {
            shadowOf(activity).clickMenuItem(R.id.action_clickAbout)
            settle(1)
            activity.onBackPressed()
            assertTrue(settle { activity.destination == R.id.destination_MainFragment })
        }
        assertEquals(0, requests())
        // 13 documents against 5 makes eight new ones, but 29 days is short of thirty, so there is
        // still no request.
        prefs.documentsCreatedImported.set(13)
        prefs.lastReviewTimestamp.set(Instant.now().minus(Duration.ofDays(29)).epochSecond)
        visitHome()
        assertEquals(0, requests())
        // With both eight documents and 31 days met, exactly one request is logged.
        prefs.lastReviewTimestamp.set(Instant.now().minus(Duration.ofDays(31)).epochSecond)
        visitHome()
        assertEquals(1, requests())
        assertEquals(5, prefs.mainFragmentEntriesAtLastReview.get()) // the request failed: counters kept for a later visit
    }
}
