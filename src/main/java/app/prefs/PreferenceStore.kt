/*
 * Wraps the app's default SharedPreferences as typed preference objects, one per setting, each
 * bound to a fixed key from the companion object. Each wrapper reads with a default when its key
 * is absent and writes through an asynchronous apply. toLiveData turns any of them into an
 * observable that re-reads on changes to its own key. The page map is split over several stored
 * entries: a string set of map keys under the base key, plus one int per map key.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager

class PreferenceStore(val context: Context) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    val documentProcessingList = Preference.StringSetPreference(
        preferences, DOCUMENT_PROCESSING_LIST, emptySet()
    )

    val documentProcessingPages = Preference.IntMapPreference(
        preferences, PAGE_PROCESSING_MAP
    )

    val helpSeen = Preference.BooleanPreference(
        preferences, FIRST_TIME_SHOW_HELP, false
    )

    /**
     * Hints default to shown, while every other flag here defaults to false.
     */
    val showHints = Preference.BooleanPreference(
        preferences, SHOW_HINTS, true
    )

    val analyticsConsentAsked = Preference.BooleanPreference(
        preferences, ANALYTICS_ASKED_CONSENT, false
    )

    val analyticsEnabled = Preference.BooleanPreference(
        preferences, ANALYTICS_ENABLED, false
    )

    val crashlyticsIsEnabled = Preference.BooleanPreference(
        preferences, CRASHLYTICS_ENABLED, false
    )

    val changesRequiringRestart = Preference.BooleanPreference(
        preferences, CHANGES_REQUIRING_RESTART, false
    )

    val lastReviewTimestamp = Preference.LongPreference(
        preferences, PROMPTED_USER_REVIEW_TIME, 0L
    )

    val mainFragmentEntriesAtLastReview = Preference.IntPreference(
        preferences, PROMPTED_USER_REVIEW_DOCUMENT_COUNT, 0
    )

    val documentsCreatedImported = Preference.IntPreference(
        preferences, DOCUMENTS_CREATED_IMPORTED, 0
    )

    /**
     * Subclasses supply only get and set, and update, getAndSet, addListener and toLiveData are
     * all built on those two.
     */
    sealed class Preference<T>(val preferences: SharedPreferences, val key: String) {
        abstract fun get(): T
        abstract fun set(value: T)
        // Reads and then writes as two separate calls with no lock, so two callers updating at
        // once can both start from the same old value.
        fun update(mutation: (T) -> T) {
            set(mutation(this.get()))
        }

        // Returns the value held before the mutation.
        fun getAndSet(mutation: (T) -> T): T = get().also { set(mutation(it)) }

        // The listener sees the value now and on each change; what it returns is stored.
        fun addListener(listener: (T) -> T) = toLiveData().observeForever { set(listener(it)) }

        // Each call builds a new LiveData whose change listener is registered only while it has
        // active observers. The listener is held as a field because SharedPreferences keeps only
        // weak references to its listeners.
        fun toLiveData(): LiveData<T> = object : LiveData<T>() {
            private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (this@Preference.key == key) {
                    value = this@Preference.get()
                }
            }

            override fun onActive() {
                super.onActive()
                // Loads the current value on activation, because changes made while inactive were
                // not heard.
                value = this@Preference.get()
                preferences.registerOnSharedPreferenceChangeListener(listener)
            }

            override fun onInactive() {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
                super.onInactive()
            }
        }

        class IntPreference(
            preferences: SharedPreferences, key: String, private val default: Int
        ) : Preference<Int>(preferences, key) {
            override fun get(): Int = preferences.getInt(key, default)
            /**
             * apply updates memory at once and writes to disk in the background, reporting no
             * result.
             */
            override fun set(value: Int) = preferences.edit().putInt(key, value).apply()
        }

        class LongPreference(
            preferences: SharedPreferences, key: String, private val default: Long
        ) : Preference<Long>(preferences, key) {
            override fun get(): Long = preferences.getLong(key, default)
            override fun set(value: Long) = preferences.edit().putLong(key, value).apply()
        }

        class BooleanPreference(
            preferences: SharedPreferences, key: String, private val default: Boolean
        ) : Preference<Boolean>(preferences, key) {
            override fun get(): Boolean = preferences.getBoolean(key, default)
            override fun set(value: Boolean) = preferences.edit().putBoolean(key, value).apply()
        }

        class StringSetPreference(
            preferences: SharedPreferences, key: String, private val default: Set<String>
        ) : Preference<Set<String>>(preferences, key) {
            /**
             * The default is non-null, so an absent key yields it and the assertion holds.
             */
            override fun get(): Set<String> = preferences.getStringSet(key, default)!!
            override fun set(value: Set<String>) = preferences.edit().putStringSet(key, value).apply()
        }

        class IntMapPreference(
            preferences: SharedPreferences, key: String
        ) : Preference<Map<String, Int>>(preferences, key) {
            /**
             * For example, map key "5" is stored under
             * "com.renvodor.playscore.page-processing-map.5".
             */
            private fun keyFromIndex(index: String): String = "$key.$index"

            override fun get(): Map<String, Int> {
                // For the map {"5": 2}, the set {"5"} is read from the base key and 2 from the
                // base key plus ".5", and a listed key with no stored int reads as -1.
                val keys = preferences.getStringSet(key, emptySet())!!
                return keys.associateBy(
                    keySelector = { it },
                    valueTransform = { preferences.getInt(keyFromIndex(it), -1) }
                )
            }

            override fun set(value: Map<String, Int>) {
                // Int entries for keys dropped from the map stay stored, and only leaving them out
                // of the key set hides them from get.
                var editor = preferences.edit().putStringSet(key, value.keys)
                for ((k, v) in value)
                    editor = editor.putInt((keyFromIndex(k)), v)
                editor.apply()
            }
        }
    }

    companion object {
        /**
         * These strings are the stored keys, so changing one makes existing values read as
         * defaults.
         */
        const val DOCUMENT_PROCESSING_LIST = "com.renvodor.playscore.document-processing-list"
        const val PAGE_PROCESSING_MAP = "com.renvodor.playscore.page-processing-map"
        const val FIRST_TIME_SHOW_HELP = "com.renvodor.playscore.first-time-show-help"
        const val SHOW_HINTS = "com.renvodor.playscore.show-hints"
        const val ANALYTICS_ASKED_CONSENT = "com.renvodor.playscore.analytics-asked-consent"
        const val ANALYTICS_ENABLED = "com.renvodor.playscore.analytics-is-enabled"
        const val CRASHLYTICS_ENABLED = "com.renvodor.playscore.crashlytics-is-enabled"
        const val CHANGES_REQUIRING_RESTART = "com.renvodor.playscore.changes-requiring-restart"
        const val PROMPTED_USER_REVIEW_TIME = "com.renvodor.playscore.prompted-user-review-time"
        const val PROMPTED_USER_REVIEW_DOCUMENT_COUNT = "com.renvodor.playscore.prompted-user-revew-document-count"
        const val DOCUMENTS_CREATED_IMPORTED = "com.renvodor.playscore.documents-created-imported"
    }
}
