/*
 * Lists third-party dependency licenses. When the view is created it reads a bundled JSON asset,
 * decodes it with Moshi into LicenseGroup objects, and feeds them to an expandable list whose
 * groups are dependency groups and whose children are packages. LicenseAdapter flattens the groups
 * into the string maps that SimpleExpandableListAdapter binds. It also keeps the original list so
 * each child's button can open that package's license link in a browser. LicenseGroup and License
 * are value classes whose JSON keys are set by @Json and decoded by the two generated adapters.
 */
package com.renvodor.playscore.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import app.codec.MoshiProvider;
import app.gesture.FileUtils;
import app.results.ResultsDialogFragment;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;

public final class LicensesFragment extends ResultsDialogFragment {
    public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(LicensesFragment.class)).getSimpleName();

    public LicensesFragment() {
        super(R.layout.fragment_licenses, R.id.destination_LicensesFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            String json;
            // Try-with-resources closes the asset stream as soon as its bytes are read, before
            // parsing; a missing asset raises IOException here.
            try (InputStream stream = requireContext().getAssets().open("dependency_licenses.json")) {
                json = new String(FileUtils.readBytes(stream), Charsets.UTF_8);
            }
            // nonNull makes a top-level JSON null fail instead of returning null, so the adapter
            // below never receives a null list; malformed entries fail inside the generated
            // adapters.
            List<LicenseGroup> licenseGroups = (List<LicenseGroup>) MoshiProvider.moshi
                    .adapter(FeatureModelKt.newParameterizedType(List.class, LicenseGroup.class))
                    .nonNull()
                    .fromJson(json);
            String logMessage = "Got license information from JSON: " + licenseGroups;
            ((ExpandableListView) getView().findViewById(R.id.licenses_list)).setAdapter(
                    new LicenseAdapter(
                            requireContext(),
                            licenseGroups
                    )
            );
        } catch (IOException e) {
            // The IOException is rethrown unwrapped because onViewCreated cannot declare it; the
            // return type only lets this be written as a throw statement.
            throw LicensesFragment.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception unchanged, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Binds group rows to group_name and child rows to package_name and version through the key
     * and view-id arrays, whose orders must match element by element.
     */
    public static final class LicenseAdapter extends SimpleExpandableListAdapter {
        public final Context context;
        /**
         * Kept alongside the derived maps so a click can get back the licenseLink, which the maps
         * do not carry; it must stay in the same order as the maps handed to super.
         */
        public final List<LicenseGroup> licenseGroups;

        public LicenseAdapter(Context context, List<LicenseGroup> licenseGroups) {
            // The maps are built before the fields are set because super must run first, which is
            // why the helpers are static.
            super(
                    context, groupMaps(licenseGroups), R.layout.license_group_view, new String[]{"group_name"}, new int[]{R.id.group_name},
                    childMaps(licenseGroups), R.layout.license_child_view, new String[]{"package_name", "version"}, new int[]{R.id.package_name, R.id.version}
            );
            this.context = context;
            this.licenseGroups = licenseGroups;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // The superclass fills the two text views. The listener is set on every call because
            // recycled views arrive through convertView still holding the listener of the row they
            // showed before.
            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            ((Button) view.findViewById(R.id.license_button)).setOnClickListener(clicked -> {
                // Looked up at click time from this row's captured positions, for example group 1,
                // child 2 reads licenseGroups.get(1).licenses.get(2).
                String licenseLink = licenseGroups.get(groupPosition).licenses.get(childPosition).licenseLink;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(licenseLink));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(context, R.string.toast_no_web_browser, Toast.LENGTH_LONG).show();
                }
            });
            return view;
        }

        private static List<Map<String, String>> groupMaps(List<LicenseGroup> licenseGroups) {
            // Capacity hint only; the result holds one single-key map per group, in list order.
            ArrayList<Map<String, String>> groupData = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(licenseGroups, 10));
            for (LicenseGroup licenseGroup : licenseGroups) {
                groupData.add(FeatureModelKt.mapOf(new Pair<>("group_name", licenseGroup.groupName)));
            }
            return groupData;
        }

        private static List<List<Map<String, String>>> childMaps(List<LicenseGroup> licenseGroups) {
            // Holds one inner list per group at the same index as in groupMaps, so a group 0 with
            // three licenses gives childData.get(0) with three maps.
            ArrayList<List<Map<String, String>>> childData = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(licenseGroups, 10));
            for (LicenseGroup licenseGroup : licenseGroups) {
                List<LicenseGroup.License> licenses = licenseGroup.licenses;
                ArrayList<Map<String, String>> children = new ArrayList<>(FeatureModelKt.collectionSizeOrDefault(licenses, 10));
                for (LicenseGroup.License license : licenses) {
                    children.add(MapsKt.mapOf(new Pair<>("package_name", license.packageName), new Pair<>("version", license.version)));
                }
                childData.add(children);
            }
            return childData;
        }
    }

    /**
     * Decoded by LicensesFragment_LicenseGroupJsonAdapter, which ensures both fields are non-null,
     * as hashCode relies on.
     */
    @JsonClass(generateAdapter = true)
    public static final class LicenseGroup {
        public final String groupName;
        public final List<License> licenses;

        public LicenseGroup(@Json(name = "group_name") String groupName, List<License> licenses) {
            this.groupName = groupName;
            this.licenses = licenses;
        }

        /**
         * Returns a new instance and leaves the original unchanged, since every field is final.
         */
        public final LicenseGroup copy(@Json(name = "group_name") String groupName, List<License> licenses) {
            return new LicenseGroup(groupName, licenses);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LicenseGroup)) {
                return false;
            }
            LicenseGroup group = (LicenseGroup) o;
            if (!Objects.equals(groupName, group.groupName)) {
                return false;
            }
            if (!Objects.equals(licenses, group.licenses)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the two field hashes as groupName*31 + licenses, consistent with equals
            // comparing the same two fields.
            int result = groupName.hashCode() * 31;
            return licenses.hashCode() + result;
        }

        @Override
        public String toString() {
            return new StringBuilder("LicenseGroup(groupName=").append(groupName).append(", licenses=").append(licenses)
                    .append(')').toString();
        }

        @JsonClass(generateAdapter = true)
        public static final class License {
            public final String packageName;
            public final String version;
            public final String licenseLink;

            public License(@Json(name = "package_name") String packageName, String version,
                    @Json(name = "license_link") String licenseLink) {
                this.packageName = packageName;
                this.version = version;
                this.licenseLink = licenseLink;
            }

            public final License copy(@Json(name = "package_name") String packageName, String version,
                    @Json(name = "license_link") String licenseLink) {
                return new License(packageName, version, licenseLink);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof License)) {
                    return false;
                }
                License license = (License) o;
                if (!Objects.equals(packageName, license.packageName)) {
                    return false;
                }
                if (!Objects.equals(version, license.version)) {
                    return false;
                }
                if (!Objects.equals(licenseLink, license.licenseLink)) {
                    return false;
                }
                return true;
            }

            @Override
            public int hashCode() {
                // Folds the fields in declaration order: ((packageName*31 + version)*31) +
                // licenseLink.
                int result = packageName.hashCode() * 31;
                result = (version.hashCode() + result) * 31;
                return licenseLink.hashCode() + result;
            }

            @Override
            public String toString() {
                return new StringBuilder("License(packageName=").append(packageName).append(", version=").append(version)
                        .append(", licenseLink=").append(licenseLink).append(')').toString();
            }
        }
    }
}
