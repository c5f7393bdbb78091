/*
 * Shows a splash image until a view-model setup job has finished and a non-null feature value is
 * available, then runs the startup work and sends incoming view or send intents into the document
 * import flow. The `setupComplete` deferred is the shared gate. Callbacks registered with
 * `invokeOnCompletion` run at once if it has already completed, or later when it does, so intent
 * handling, the consent prompt and sound font recovery all wait behind it. Four boolean flags are
 * written to the saved-instance bundle and read back in `onCreate`, so a configuration change does
 * not repeat prompts or re-import the launch intent. Dialog results come back through parcelable
 * handler objects that cast the caller back to this class and update feature flags.
 */
package com.renvodor.playscore

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.main.SoundFontRecoveryCoroutine
import app.results.FragmentResult
import app.results.ResultBridgeFragment
import app.results.ResultRegistry
import app.results.ResultsHandler
import com.renvodor.playscore.model.navigateWithResult
import com.renvodor.playscore.view.dialogs.AnalyticsConsentDialogFragment
import com.renvodor.playscore.view.elements.WindowCenteredImageView
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.parcelize.Parcelize
import uk.co.braredor.rscore.ReadScore

/**
 * Its layout is passed to the base class, which also supplies `navController` and the result
 * registry used by `navigateWithResult`.
 */
class MainActivity : ResultBridgeFragment(R.layout.activity_main) {
    val viewModel: MainActivityViewModel by viewModels()
    private lateinit var appBarConfiguration: AppBarConfiguration
    /**
     * Completed once per instance, either directly in `onCreate` or by the splash coroutine, and
     * never reset.
     */
    private val setupComplete = CompletableDeferred<Unit>()
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * The four flags below start false on a first launch and are restored from the bundle after
     * recreation.
     */
    private var consumedLaunchIntent = false
    private var isShowingHelp = false
    private var isShowingAnalyticsConsent = false
    private var hasPromptedFreeMode = false

    /**
     * Crash collection is enabled whatever the argument is; only a true argument also discards
     * reports that have not yet been sent.
     */
    fun setAnalyticsConsent(consented: Boolean) {
        val crashlytics = Firebase.crashlytics
        crashlytics.setCrashlyticsCollectionEnabled(true)
        if (consented) {
            crashlytics.deleteUnsentReports()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before `super.onCreate` so that views inflated there pick it up.
        setTheme(R.style.Theme_MyApp)
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            consumedLaunchIntent = savedInstanceState.getBoolean("CONSUMED_LAUNCH_INTENT")
            isShowingHelp = savedInstanceState.getBoolean("IS_SHOWING_HELP")
            isShowingAnalyticsConsent = savedInstanceState.getBoolean("IS_SHOWING_ANALYTICS_CONSENT")
            hasPromptedFreeMode = savedInstanceState.getBoolean("HAS_PROMPTED_FREE_MODE")
        }

        // The splash is skipped only when the job has finished and features are already loaded, as
        // happens when the activity is recreated while the view model survives.
        if (viewModel.setupJob.isCompleted && viewModel.preferences.features.value != null) {
            // setupJob is complete, do not show splash to avoid flicker
            setupComplete.complete(Unit)
        } else {
            // Setup job still in progress, so show the splash screen meanwhile.
            val splashImageView = findViewById<WindowCenteredImageView>(R.id.splash_image)
            splashImageView.visibility = View.VISIBLE
            // Stretch display of splash screen to at least one second. At the same
            // time, make sure that we wait for the setup job
            lifecycleScope.launch {
                // This child coroutine runs alongside the waits below, so the splash lasts for the
                // longer of one second and the setup time: a 300 ms setup still shows it for 1000
                // ms, and a 2500 ms setup shows it for about 2500 ms.
                val waitAtLeastOneSecond = launch { delay(1000) }
                viewModel.setupJob.join()
                // Suspends until the feature flow emits its first non-null value.
                viewModel.preferences.featureFlow.filterNotNull().first()
                waitAtLeastOneSecond.join()

                setupComplete.complete(Unit)
            }

            setupComplete.invokeOnCompletion {
                // We must call invokeOnCompletion(), because setupJob may terminate before splash
                // completes. This way, all callbacks are processed either immediately or later when
                // setupComplete completes.
                splashImageView.animate()
                    .alpha(0f)
                    .setDuration(resources.getInteger(android.R.integer.config_longAnimTime).toLong())
                    .setListener(WindowHideListener(splashImageView))
            }
        }

        lifecycleScope.launch {
            // `first()` on a non-null flow never yields null, so a null result means only that ten
            // seconds passed without features.
            val featuresAreAvailable = withTimeoutOrNull(10_000) {
                viewModel.preferences.featureFlow.filterNotNull().first()
            }
            if (featuresAreAvailable == null) {
                // Features did not become available in time: tell the user once that the
                // Play Store cannot be contacted
                if (!hasPromptedFreeMode) {
                    // The flag is set before navigating so that a rotation while the prompt is
                    // open does not show it again.
                    hasPromptedFreeMode = true
                    navController!!.navigate(R.id.action_cannotContactPlayStore, Bundle())
                }
            }
        }

        lifecycleScope.launch {
            val setupJobIsDone = withTimeoutOrNull(30_000) {
                viewModel.setupJob.join()
            }
        }

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
        // Collection is switched on only when the stored flag allows it; otherwise it is left as
        // it is.
        if (viewModel.featureFlags.analyticsEnabled.get()) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        }

        if (viewModel.isPreviewOnlyEnabled()) {
            setAnalyticsConsent(false)
        }

        val version = ReadScore.getVersion().toString()
        // A mismatch is recorded as a non-fatal exception and startup carries on.
        if (version != "4.339") {
            val description =
                "Wrong RSL version loaded, expected '4.339' got '$version'"
            Firebase.crashlytics.recordException(IllegalStateException(description))
        }

        // Show the Up button in the action bar.
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The graph's start destination becomes the top-level destination, so it shows no Up
        // arrow.
        appBarConfiguration = AppBarConfiguration(navController!!.graph)
        setupActionBarWithNavController(navController!!, appBarConfiguration)
        // Runs on every navigation change and adjusts playback and toolbar for the new
        // destination.
        navController!!.addOnDestinationChangedListener { _, destination, arguments ->
            if (destination.id != R.id.destination_DocumentFragment) {
                // Any destination other than the document screen pauses MIDI playback.
                lifecycleScope.launch {
                    DocumentAwareMidiPlayer.pause()
                }
            }
            val localToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
            // Missing arguments or a missing `hideToolbar` key leave the toolbar visible.
            if (arguments?.getBoolean("hideToolbar", false) == true) {
                localToolbar.visibility = View.GONE
            } else {
                localToolbar.visibility = View.VISIBLE
            }

            // Only these four import steps swap the navigation icon for a close icon; other
            // destinations keep the icon set by the action-bar setup.
            when (destination.id) {
                R.id.destination_SetStavesFragment,
                R.id.destination_PdfPagesFragment,
                R.id.destination_CropMaskFragment,
                R.id.destination_ChoosePagesFragment -> {
                    // Show a close button in the workflow to import a file
                    findViewById<MaterialToolbar>(R.id.toolbar).navigationIcon =
                        ContextCompat.getDrawable(this, R.drawable.baseline_close_24)
                }
            }
        }

        // After a rotation `isShowingHelp` is true while `helpSeen` is still false, and this check
        // stops a second help dialog from opening on top of the first.
        if (viewModel.featureFlags.helpSeen.get() || isShowingHelp) {
            // User has seen the help screen, move along
        } else {
            // Show the help screen
            isShowingHelp = true
            // The handler is a parcelable object, so it can still be delivered after the activity
            // is recreated.
            navController!!.navigateWithResult(NavigationMainDirections.actionShowHelpOnStartup(null), this@MainActivity, HelpDialogResultHandler)
        }

        // Everything in this block waits until setup and the splash wait have finished.
        setupComplete.invokeOnCompletion {
            if (viewModel.featureFlags.analyticsConsentAsked.get()) {
                // User has already answered the analytics consent dialog.
                // Proceed normally, nothing to do.
            } else {
                if (isShowingAnalyticsConsent) {
                    // User has already seen the dialog, we just returned from orientation change.
                    // Nothing to do.
                } else {
                    // Marked before navigating, for the same reason as the help flag.
                    isShowingAnalyticsConsent = true
                    navController!!.navigateWithResult(
                        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(null), this, AnalyticsConsentResultHandler)
                }
            }

            lifecycleScope.launch {
                // Builds the recovery object for this activity and runs it in the launched
                // coroutine's scope.
                SoundFontRecoveryCoroutine(this@MainActivity)(this)
            }
            // `intent` still returns the launch intent after recreation, so without this flag a
            // rotation would import the same file again.
            if (!consumedLaunchIntent && intent != null) {
                consumedLaunchIntent = true
                handleIntent(this@MainActivity, intent)
            }
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Later intents are queued behind the same gate, so none is handled before setup finishes.
        intent?.let { newIntent ->
            setupComplete.invokeOnCompletion {
                handleIntent(this, newIntent)
            }
        }
    }

    public override fun onResume() {
        super.onResume()

        // Reset the toolbar title to the label of the current destination.
        findViewById<MaterialToolbar>(R.id.toolbar).title = navController!!.currentDestination?.label
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in `onCreate`, or the flags reset to false after
        // recreation.
        outState.putBoolean("CONSUMED_LAUNCH_INTENT", consumedLaunchIntent)
        outState.putBoolean("IS_SHOWING_HELP", isShowingHelp)
        outState.putBoolean("IS_SHOWING_ANALYTICS_CONSENT", isShowingAnalyticsConsent)
        outState.putBoolean("HAS_PROMPTED_FREE_MODE", hasPromptedFreeMode)
    }

    @Parcelize
    object HelpDialogResultHandler : ResultsHandler {
        /**
         * Any result marks help as seen; the result contents are not read.
         */
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            val activity = caller as MainActivity
            activity.viewModel.featureFlags.helpSeen.set(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the default behaviour when the nav controller has nothing to pop.
        return navController!!.navigateUp() || super.onSupportNavigateUp()
    }

    @Parcelize
    object AnalyticsConsentResultHandler : ResultsHandler {
        override fun onResult(caller: ResultRegistry, results: FragmentResult) {
            // Any result type other than ConsentResult throws ClassCastException here.
            val r = results as AnalyticsConsentDialogFragment.ConsentResult
            val activity = caller as MainActivity
            // The question is recorded as asked whatever the answer.
            activity.viewModel.featureFlags.analyticsConsentAsked.set(true)
            // Only a yes sets the preview-only flag and calls `setAnalyticsConsent(true)`; a no
            // changes nothing else.
            if (r.consented) {
                activity.viewModel.setPreviewOnlyFlag(true)
                activity.setAnalyticsConsent(true)
            }
        }
    }

    companion object {
        val TAG = MainActivity::class.simpleName

        /**
         * Only `ACTION_VIEW` and `ACTION_SEND` are handled; other actions are ignored without any
         * message.
         */
        private fun handleIntent(activity: MainActivity, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_VIEW, Intent.ACTION_SEND -> {
                    // A view intent carries its target in `data`, while a send intent usually
                    // carries it in `EXTRA_STREAM`. If that extra is absent or is not a `Uri`, the
                    // safe cast gives null.
                    val uri: Uri? =
                        if (intent.data != null)
                            intent.data
                        else
                            intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri

                    // The MIME type may be null and is passed on unchanged.
                    val mimetype = intent.type
                    if (uri == null) {
                        Toast.makeText(
                            activity, R.string.toast_failed_to_import_file, Toast.LENGTH_SHORT).show()
                    } else {
                        // The uri and type go in a plain bundle under the keys "uri" and
                        // "mimetype", which the import destination reads.
                        activity.navController!!.navigate(R.id.action_importDocument, Bundle().apply {
                            putParcelable("uri", uri)
                            putString("mimetype", mimetype)
                        })
                    }
                }
            }
        }
    }
}
