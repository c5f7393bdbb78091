/*
 * Converts License to and from a JSON object with the string keys package_name, version and
 * license_link, the form each element of a group's licenses array takes. Decoding fills three
 * locals by key, ignoring unknown keys and key order, and then requires all three. Encoding writes
 * the keys in a fixed order through one shared String adapter.
 */
package com.renvodor.playscore.view;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Collections;

public final class LicensesFragment_LicenseGroup_LicenseJsonAdapter extends JsonAdapter<LicensesFragment.LicenseGroup.License> {
    @Override
    public String toString() {
        // Produces GeneratedJsonAdapter(LicensesFragment.LicenseGroup.License) as the adapter's
        // printed description.
        String description = new StringBuilder(59).append("GeneratedJsonAdapter(")
                .append("LicensesFragment.LicenseGroup.License").append(')').toString();
        return description;
    }

    private final JsonReader.Options options;
    private final JsonAdapter<String> stringAdapter;

    public LicensesFragment_LicenseGroup_LicenseJsonAdapter(Moshi moshi) {
        // Indices 0, 1 and 2 are the case labels in fromJson; reordering these names without the
        // cases would store values in the wrong fields.
        options = JsonReader.Options.of("package_name", "version", "license_link");
        // All three fields are strings, so this one adapter serves each of them.
        stringAdapter = moshi.adapter(String.class, Collections.emptySet(), "packageName");
    }

    @Override
    public LicensesFragment.LicenseGroup.License fromJson(JsonReader reader) throws IOException {
        String packageName = null;
        String version = null;
        String licenseLink = null;
        reader.beginObject();
        while (reader.hasNext()) {
            // Unknown keys give -1 and their values are skipped, so an extra "url" key leaves the
            // result unchanged.
            switch (reader.selectName(options)) {
                case -1:
                    reader.skipName();
                    reader.skipValue();
                    break;
                case 0:
                    packageName = this.stringAdapter.fromJson(reader);
                    // A JSON null in any field fails at once, with both the Java property name and
                    // the JSON key passed to the error.
                    if (packageName == null) {
                        throw Util.unexpectedNull("packageName", "package_name", reader);
                    }
                    break;
                case 1:
                    version = this.stringAdapter.fromJson(reader);
                    if (version == null) {
                        throw Util.unexpectedNull("version", "version", reader);
                    }
                    break;
                case 2:
                    licenseLink = this.stringAdapter.fromJson(reader);
                    if (licenseLink == null) {
                        throw Util.unexpectedNull("licenseLink", "license_link", reader);
                    }
                    break;
            }
        }
        reader.endObject();
        // Absent keys are found only after the whole object is read, so
        // {"package_name":"a","version":"1"} fails on license_link.
        if (packageName == null) {
            throw Util.missingProperty("packageName", "package_name", reader);
        }
        if (version == null) {
            throw Util.missingProperty("version", "version", reader);
        }
        if (licenseLink == null) {
            throw Util.missingProperty("licenseLink", "license_link", reader);
        }
        return new LicensesFragment.LicenseGroup.License(packageName, version, licenseLink);
    }

    @Override
    public void toJson(JsonWriter writer, LicensesFragment.LicenseGroup.License value_) throws IOException {
        if (value_ == null) {
            throw new NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.");
        }
        writer.beginObject();
        // Keys are written in the same order as the options names.
        writer.name("package_name"); this.stringAdapter.toJson(writer, value_.packageName);
        writer.name("version");      this.stringAdapter.toJson(writer, value_.version);
        writer.name("license_link"); this.stringAdapter.toJson(writer, value_.licenseLink);
        writer.endObject();
    }
}
