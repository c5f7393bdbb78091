/*
 * Opens the licences screen through About and checks that its expandable list mirrors the bundled
 * dependency_licenses.json. It compares one group per array entry, the first group's name, its
 * child count and its first package name. It then checks that the first library's licence button
 * starts a view intent for that library's link. The JSON is read straight from the assets, so the
 * test follows whatever that file lists rather than fixed names.
 */
package com.renvodor.playscore.view

import android.content.Intent
import android.widget.ExpandableListView
import android.widget.TextView
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.destination
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicensesFragmentTest {
    @Test
    fun listsTheShippedLibrariesByGroupAndOpensALicence() {
        skipFirstStart()
        val activity = startApp().get()
        settle { activity.destination == R.id.destination_MainFragment }
        activity.tap(R.id.action_clickAbout)
        activity.tap(R.id.open_source_licenses_button)
        assertEquals(R.id.destination_LicensesFragment, activity.destination)

        val groups = JSONArray(app.assets.open("dependency_licenses.json").reader().readText())
        val list = activity.screen.requireView().findViewById<ExpandableListView>(R.id.licenses_list)
        val adapter = list.expandableListAdapter
        assertEquals(groups.length(), adapter.groupCount)
        val first = groups.getJSONObject(0)
        // Groups are exposed as maps keyed like the JSON fields, hence the cast and the lookup by
        // group_name.
        assertEquals(first.getString("group_name"), (adapter.getGroup(0) as Map<*, *>)["group_name"])
        assertTrue(list.expandGroup(0))
        val library = first.getJSONArray("licenses").getJSONObject(0)
        assertEquals(first.getJSONArray("licenses").length(), adapter.getChildrenCount(0))
        // A null convertView makes the adapter build a fresh row for group 0, child 0, which is
        // then searched directly rather than through the list.
        val row = adapter.getChildView(0, 0, false, null, list)
        assertEquals(library.getString("package_name"), row.findViewById<TextView>(R.id.package_name).text.toString())

        row.findViewById<android.view.View>(R.id.license_button).performClick()
        settle(1)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(library.getString("license_link"), view.dataString)
    }
}
