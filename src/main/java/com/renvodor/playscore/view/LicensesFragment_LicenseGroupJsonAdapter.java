/*
 * Converts LicenseGroup to and from a JSON object with the keys group_name and licenses. The
 * string goes through Moshi's String adapter and the array through a List adapter for License
 * elements. Reading accepts unknown keys and any key order but rejects null or absent fields.
 * Writing emits both keys in a fixed order.
 */
package com.renvodor.playscore.view;

import com.renvodor.playscore.model.FeatureModelKt;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class LicensesFragment_LicenseGroupJsonAdapter extends JsonAdapter<LicensesFragment.LicenseGroup> {
    @Override
    public String toString() {
        return "GeneratedJsonAdapter(LicensesFragment.LicenseGroup)";
    }

    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;
    private final JsonAdapter<List<LicensesFragment.LicenseGroup.License>> listOfLicenseAdapter;

    public LicensesFragment_LicenseGroupJsonAdapter(Moshi moshi) {
        // Option indices match the switch cases below: 0 is group_name and 1 is licenses.
        options = JsonReader.Options.of("group_name", "licenses");
        stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "groupName");
        listOfLicenseAdapter = moshi.adapter(
                FeatureModelKt.newParameterizedType(List.class, LicensesFragment.LicenseGroup.License.class),
                Collections.emptySet(), "licenses");
    }

    @Override
    public LicensesFragment.LicenseGroup fromJson(JsonReader reader) throws IOException {
        String groupName = null;
        List<LicensesFragment.LicenseGroup.License> licenses = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and such entries are skipped
            // whole, so {"group_name":"a","licenses":[],"x":1} still yields a group.
            switch (reader.selectName(options)) {
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    groupName = this.stringAdapter.fromJson(reader);
                    // An explicit JSON null fails here, while an absent key is caught after the
                    // loop.
                    if (groupName == null) {
                        throw Util.unexpectedNull("groupName", "group_name", reader);
                    }
                    break;
                case 1:
                    licenses = this.listOfLicenseAdapter.fromJson(reader);
                    if (licenses == null) {
                        throw Util.unexpectedNull("licenses", "licenses", reader);
                    }
                    break;
            }
        }
        reader.endObject();
        // Checked after endObject so a key can appear anywhere in the object; a repeated key keeps
        // its last value.
        if (groupName == null) {
            throw Util.missingProperty("groupName", "group_name", reader);
        }
        if (licenses == null) {
            throw Util.missingProperty("licenses", "licenses", reader);
        }
        return new LicensesFragment.LicenseGroup(groupName, licenses);
    }

    @Override
    public void toJson(JsonWriter writer, LicensesFragment.LicenseGroup value_) throws IOException {
        // Writing never emits a JSON null in place of a group.
        if (value_ == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        writer.name("group_name"); this.stringAdapter.toJson(writer, value_.groupName);
        writer.name("licenses"); this.listOfLicenseAdapter.toJson(writer, value_.licenses);
        writer.endObject();
    }
}
