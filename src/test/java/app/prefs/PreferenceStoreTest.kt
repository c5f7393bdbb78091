/*
 * Checks that the map-valued documentProcessingPages preference replaces its content on update and
 * persists it, read back through a second PreferenceStore on the same context.
 */
package app.prefs

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreferenceStoreTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun pageProcessingMapKeepsOnlyTheKeysLastSet() {
        val preferences = PreferenceStore(context)
        preferences.documentProcessingPages.set(mapOf("5" to 2, "7" to 0))
        // Removing "5" and adding "9" leaves "7" to 0 and "9" to 1.
        preferences.documentProcessingPages.update { it - "5" + ("9" to 1) }

        assertEquals(mapOf("7" to 0, "9" to 1), PreferenceStore(context).documentProcessingPages.get())
    }
}
