/*
 * Gathers top-level helpers and gives each a static Java name through the FeatureModelKt class,
 * and most of them just forward to an extension in utils.extensions or to MidiUtil, Moshi Types or
 * the standard library. The real logic is the navigation result flow. navigateForResult makes a
 * key, stores the handler with the caller, observes that key on the graph's SavedStateHandle and
 * passes the key to the destination as "resultKey". The destination answers with
 * setNavigationResult, popWithResult or dismissWithResult, and observeNavigationResult removes the
 * key before calling the handler, so each key is handled at most once.
 */
@file:JvmName("FeatureModelKt")

package com.renvodor.playscore.model

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.document.ScoreFeature
import app.results.FragmentResult
import app.results.ResultRegistry
import app.results.ResultsHandler
import com.android.billingclient.api.SkuDetails
import com.leff.midi.util.MidiUtil
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.getColorFromTheme
import com.renvodor.playscore.utils.extensions.getFileSize
import com.renvodor.playscore.utils.extensions.getLocationOnScreen
import com.renvodor.playscore.utils.extensions.mapStateFlow
import com.renvodor.playscore.utils.extensions.resolveFilenameAndSize
import com.renvodor.playscore.utils.extensions.setImageParams
import com.renvodor.playscore.utils.extensions.setResult
import com.renvodor.playscore.utils.extensions.trimmedTitle
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.postSafe as postSafeOnMain
import com.renvodor.playscore.utils.extensions.toHumanReadableString as periodText
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.Closeable
import java.io.InputStream
import java.lang.reflect.Type
import java.text.Normalizer
import java.time.Period
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

// Navigation results: results are FragmentResults kept under a key on the graph's
// back-stack SavedStateHandle; handlers are registered with the caller (a ResultRegistry).

fun NavController.isCurrentDestination(destinationId: Int) = currentDestination?.id == destinationId
/**
 * The extension above compiles to the same static signature as this function, so the JVM name must
 * differ or the two would clash.
 */
@JvmName("isCurrentDestinationOf")
fun isCurrentDestination(navController: NavController, destinationId: Int) = navController.isCurrentDestination(destinationId)
/**
 * These names all run the same current-destination id check.
 */
fun NavController.isOnDestination(destinationId: Int) = isCurrentDestination(destinationId)
@JvmName("isOnDestinationOf")
fun isOnDestination(navController: NavController, destinationId: Int) = navController.isCurrentDestination(destinationId)
fun NavController.canNavigate(destinationId: Int) = isCurrentDestination(destinationId)
fun canNavigateFrom(navController: NavController, destinationId: Int) = navController.isCurrentDestination(destinationId)
fun hasLayoutDestination(navController: NavController, destinationId: Int) = navController.isCurrentDestination(destinationId)

/** Suspends until [destinationId] is the current destination (at once if it already is). */
suspend fun NavController.awaitDestination(destinationId: Int) = SafeNavController(this, destinationId).waitForDialogsToDismiss()

/**
 * Navigates with a fresh result key under "resultKey"; the caller keeps [handler] for that key
 * (also across recreation) and it is called once when the destination sets a result.
 */
fun NavController.navigateForResult(directions: NavDirections, caller: ResultRegistry, handler: ResultsHandler) {
    // A random key per navigation keeps two pending requests from reading each other's result.
    val resultKey = UUID.randomUUID().toString()
    // The handler is stored with the caller first, so the caller can save it and observe it again
    // after recreation in onViewCreated.
    caller.setResult(resultKey, handler)
    // This observes the key for the current view, and later views are covered by the caller's
    // stored handlers.
    observeNavigationResult(resultKey, caller, handler)
    // The key is added to the directions' argument bundle, and the destination must hand it back
    // when it sets its result.
    navigate(directions.actionId, directions.arguments.apply { putString("resultKey", resultKey) })
}
/**
 * Renamed for Java because it has the same static signature as the extension form.
 */
@JvmName("navigateForResultOf")
fun navigateForResult(navController: NavController, directions: NavDirections, caller: ResultRegistry, handler: ResultsHandler) =
    navController.navigateForResult(directions, caller, handler)
/**
 * Same as navigateForResult.
 */
fun NavController.navigateWithResult(directions: NavDirections, caller: ResultRegistry, handler: ResultsHandler) =
    navigateForResult(directions, caller, handler)
fun NavController.navigateMayReturnFragmentResult(directions: NavDirections, caller: ResultRegistry, handler: ResultsHandler) =
    navigateForResult(directions, caller, handler)

/** Calls [handler] once with the result set under [resultKey], then forgets the key. */
fun NavController.observeNavigationResult(resultKey: String, owner: ResultRegistry, handler: ResultsHandler) {
    // The handle of the graph's back-stack entry outlives single destinations, so a result written
    // there by the destination is still readable by the caller.
    val savedStateHandle = getBackStackEntry(graph.id).savedStateHandle
    // The caller is the LiveData owner, so the observation ends with its lifecycle.
    savedStateHandle.getLiveData<FragmentResult>(resultKey).observe(owner) { result ->
        // Several observers may watch one key (one per view creation); the first one removes it.
        if (result != null && savedStateHandle.contains(resultKey)) {
            // The key is removed from the handle and the registry before the handler runs, so a
            // handler that navigates again cannot see this result twice.
            savedStateHandle.remove<FragmentResult>(resultKey)
            owner.clearResult(resultKey)
            handler.onResult(owner, result)
        }
    }
}

/** A null key (the caller wants no result) sets nothing. */
fun NavController.setNavigationResult(resultKey: String?, result: FragmentResult) {
    // setResult here is the two-argument NavController extension from utils.extensions, not the
    // three-argument function below.
    if (resultKey != null) setResult(resultKey, result)
}
/**
 * Renamed because the extension above has this same static signature.
 */
@JvmName("setNavigationResultOf")
fun setNavigationResult(navController: NavController, resultKey: String?, result: FragmentResult) =
    navController.setNavigationResult(resultKey, result)
fun setResult(navController: NavController, resultKey: String?, result: FragmentResult) =
    navController.setNavigationResult(resultKey, result)

/** Sets [result] only if no result is set under [resultKey] yet. */
fun NavController.setDefaultNavigationResult(resultKey: String?, result: FragmentResult) {
    // The check reads the handle of the navigation_main back-stack entry, and an earlier result
    // for the key is never overwritten.
    if (resultKey != null && !getBackStackEntry(R.id.navigation_main).savedStateHandle.contains(resultKey)) setResult(resultKey, result)
}
fun setDefaultResult(navController: NavController, resultKey: String?, result: FragmentResult) =
    navController.setDefaultNavigationResult(resultKey, result)

/**
 * The result is stored before the pop, so it is already there when the caller's screen comes back.
 */
fun NavController.popWithResult(resultKey: String?, result: FragmentResult) {
    setNavigationResult(resultKey, result)
    popBackStack()
}
/** For onDismiss: the dialog is already leaving, so only a result not set yet is set. */
fun NavController.dismissWithResult(resultKey: String?, result: FragmentResult) = setDefaultNavigationResult(resultKey, result)

/** One-shot back handler: runs [block], then lets the back press go on. */
fun Fragment.executeOnNextBackPressed(block: () -> Unit) {
    // The fragment is the callback's lifecycle owner, so the callback is dropped if the fragment
    // is destroyed before any back press.
    requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            block()
            // Removing the callback before re-dispatching stops the back press from reaching this
            // callback again and looping.
            remove()
            requireActivity().onBackPressed()
        }
    })
}

// Coroutines and lifecycles.

fun CoroutineScope.launchInScope(block: suspend CoroutineScope.() -> Unit) = launch(block = block)
/**
 * Both names launch in the owner's lifecycleScope, so the job is cancelled when the owner is
 * destroyed.
 */
fun LifecycleOwner.launchWithLifecycle(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)
fun LifecycleOwner.launchOnLifecycle(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)
@JvmName("launchOnLifecycleOf")
fun launchOnLifecycle(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) = owner.lifecycleScope.launch(block = block)
/**
 * The block is held back until the lifecycle is at least STARTED.
 */
fun LifecycleOwner.launchWhenStarted(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launchWhenStarted(block)

/** Java form of `scope.launch(block = block)` (the context, start and mask arguments are the defaults). */
@Suppress("UNUSED_PARAMETER")
fun launch(scope: CoroutineScope, context: CoroutineContext?, start: Int, block: suspend CoroutineScope.() -> Unit, mask: Int, marker: Any?) =
    scope.launch(block = block)

/**
 * The import alias keeps this call from resolving to this same-named function and recursing.
 */
fun Handler.postSafe(r: Runnable, lifecycle: Lifecycle) = postSafeOnMain(r, lifecycle)
fun Handler.postWithLifecycle(r: Runnable, lifecycle: Lifecycle) = postSafeOnMain(r, lifecycle)
@JvmName("postWithLifecycleOf")
fun postWithLifecycle(handler: Handler, r: Runnable, lifecycle: Lifecycle) = handler.postSafeOnMain(r, lifecycle)

/**
 * Both names map a StateFlow through the shared mapStateFlow helper.
 */
fun <T, R> StateFlow<T>.mapState(transform: (T) -> R) = mapStateFlow(transform)
fun <T, R> StateFlow<T>.mapFeatures(transform: (T) -> R) = mapStateFlow(transform)
/**
 * Suspends until the flow emits its first value.
 */
suspend fun <T> Flow<T>.firstValue() = first()

// Features.

fun hasFeature(features: Set<ScoreFeature>?, feature: ScoreFeature) = features?.contains(feature) == true

// Context, views and geometry.

fun Context.themeColor(colorAttribute: Int) = getColorFromTheme(colorAttribute)
/**
 * Aliases of themeColor for other callers.
 */
fun Context.getThemeColor(colorAttribute: Int) = getColorFromTheme(colorAttribute)
fun getAttrColor(context: Context, colorAttribute: Int) = context.getColorFromTheme(colorAttribute)
fun resolveThemeColor(context: Context, colorAttribute: Int) = context.getColorFromTheme(colorAttribute)
fun resolveColorAttr(context: Context, colorAttribute: Int) = context.getColorFromTheme(colorAttribute)

/**
 * The size lookup and filename resolution come from utils.extensions.
 */
fun Context.fileSizeOf(uri: Uri) = getFileSize(uri)
fun getUriFileSize(context: Context, uri: Uri) = context.getFileSize(uri)
fun getUriSize(context: Context, uri: Uri) = context.getFileSize(uri)
fun queryFileInfo(context: Context, uri: Uri) = context.resolveFilenameAndSize(uri)

/**
 * The cast throws ClassCastException if the application context is not an Application.
 */
fun Context.applicationOf() = applicationContext as Application
@JvmName("applicationOfContext")
fun applicationOf(context: Context) = context.applicationOf()

/**
 * Writes the view's on-screen position into outputPoint.
 */
fun getViewLocation(view: View, outputPoint: Point) = view.getLocationOnScreen(outputPoint)

/**
 * Returns the default display's width in pixels.
 */
fun screenWidth(windowManager: WindowManager) = DisplayMetrics().also { windowManager.defaultDisplay.getMetrics(it) }.widthPixels
fun WindowManager.displayWidth() = screenWidth(this)

/** The adapter position of the first child whose top edge is on screen, or null. */
fun LinearLayoutManager.firstItemWithVisibleTop() =
    (0 until childCount).mapNotNull { getChildAt(it) }.firstOrNull { it.top >= 0 }?.let { getPosition(it) }

/**
 * Scrolls only until the position is visible. It does not animate.
 */
fun scrollIntoView(layoutManager: LinearLayoutManager, position: Int) = layoutManager.scrollToPosition(position)
/**
 * Rounds to the nearest whole number and sends ties up, so 1.5f gives 2 and 2.4f gives 2.
 */
fun quarterTurnsOf(quarterTurns: Float) = quarterTurns.roundToInt()

/**
 * Forwards the thumbnail parameters to setImageParams.
 */
fun View.setRequestedThumbnail(params: Any?) = setImageParams(params)

/** Redraws a view after its scale or rotation was set from a gesture. */
fun View.refreshTransform() = invalidate()

/**
 * Rounds to the nearest pixel, with ties going up.
 */
fun Float.roundToPixel() = roundToInt()
/**
 * Point(left, top), the rectangle's top-left corner.
 */
fun Rect.topLeftOf() = Point(left, top)
fun Rect.topRightOf() = Point(right, top)
fun topLeft(rect: Rect) = rect.topLeftOf()
fun topRight(rect: Rect) = rect.topRightOf()

/**
 * Copies the vararg array into a List.
 */
fun permissionsOf(vararg permissions: String) = permissions.toList()

// Store texts.

val SkuDetails.skuTitle get() = trimmedTitle
/**
 * Both names give the trimmed store title.
 */
val SkuDetails.displayName get() = trimmedTitle
/**
 * The import alias stops this from calling itself, since it has the same name as the extension it
 * wraps.
 */
fun Period.toHumanReadableString(context: Context) = periodText(context)

// Flags, text, JSON and MIDI bytes.

fun hasFlag(value: Int, flag: Int) = value and flag == flag
/**
 * The and binds tighter than ==, so every bit of flag must be set. A value of 6 passes flag 2 but
 * fails flag 3, and a flag of 0 always passes.
 */
fun isFlagSet(value: Int, flag: Int) = hasFlag(value, flag)

/** Search text: accents (combining marks) are dropped. */
fun normalizeText(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

/**
 * Builds a Moshi Type such as List<String> from a raw type and its arguments.
 */
fun parameterizedType(rawType: Type, vararg typeArguments: Type) = Types.newParameterizedType(rawType, *typeArguments)
fun newParameterizedType(rawType: Type, vararg typeArguments: Type) = Types.newParameterizedType(rawType, *typeArguments)

/**
 * These four forward unchanged to MidiUtil.
 */
fun toBytes(value: Int, byteCount: Int): ByteArray = MidiUtil.intToBytes(value, byteCount)
fun intToBytes(value: Int, byteCount: Int): ByteArray = MidiUtil.intToBytes(value, byteCount)
fun bytesToInt(buffer: ByteArray, offset: Int, length: Int) = MidiUtil.bytesToInt(buffer, offset, length)
fun bytesEqual(a: ByteArray, b: ByteArray, offset: Int, length: Int) = MidiUtil.bytesEqual(a, b, offset, length)

// Kotlin standard library helpers as Java statics.

fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)
/**
 * Reads to the end of the stream into memory. The stream is left open for the caller.
 */
fun readBytes(inputStream: InputStream) = inputStream.readBytes()
fun roundToInt(value: Float) = value.roundToInt()
/**
 * A null sorts before any non-null value, and two nulls compare equal.
 */
fun <T : Comparable<*>> compareValues(a: T?, b: T?) = kotlin.comparisons.compareValues(a, b)
/**
 * A size is only known for collections, so any other iterable gives default.
 */
fun collectionSizeOrDefault(iterable: Iterable<*>, default: Int) = if (iterable is Collection<*>) iterable.size else default
/**
 * The result is a capacity at which expectedSize entries stay under the 0.75 load factor: 2 gives
 * 3, and 12 gives 12 / 0.75 + 1 = 17.
 */
fun mapCapacity(expectedSize: Int) = if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt()
fun <K, V> mapOf(pair: Pair<K, V>) = kotlin.collections.mapOf(pair)
fun <T> toList(array: Array<out T>) = array.toList()
/**
 * Adds every element to destination and returns destination.
 */
fun <T, C : MutableCollection<in T>> toCollection(array: Array<out T>, destination: C) = array.toCollection(destination)

fun closeFinally(closeable: Closeable?, cause: Throwable?) = when {
    closeable == null -> Unit
    // With no pending exception a close failure propagates. With one, it is attached as suppressed
    // so the original stays the exception thrown.
    cause == null -> closeable.close()
    else -> try { closeable.close() } catch (closeException: Throwable) { cause.addSuppressed(closeException) }
}
