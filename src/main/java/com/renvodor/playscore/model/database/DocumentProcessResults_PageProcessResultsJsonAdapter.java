/*
 * Converts a DocumentProcessResults.PageProcessResults to and from a JSON object holding a list of
 * bars, a page size and three integers. The constructor obtains three adapters from Moshi: a list
 * adapter for DocumentConfig.Page.DocumentBar elements, one int adapter shared by processError,
 * processStatusBits and staffCount, and an adapter for DocumentConfig.Page.PageSize. fromJson and
 * toJson hand each value to these adapters. Reading takes keys in any order and skips unknown
 * ones, but all five keys are required and none may be JSON null.
 */
package com.renvodor.playscore.model.database;

import com.renvodor.playscore.model.FeatureModelKt;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentProcessResults_PageProcessResultsJsonAdapter extends JsonAdapter<DocumentProcessResults.PageProcessResults> {
  private final JsonReader.Options options;

  private final JsonAdapter<List<DocumentConfig.Page.DocumentBar>> listOfDocumentBarAdapter;

  private final JsonAdapter<Integer> intAdapter;

  private final JsonAdapter<DocumentConfig.Page.PageSize> pageSizeAdapter;

  public DocumentProcessResults_PageProcessResultsJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("bars", "processError",
                          "processedPageSize", "processStatusBits", "staffCount");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"bars\", \"processError\",\n      \"processedPageSize\", \"processStatusBits\", \"staffCount\")");
    this.options = options;
    // The element type has to be carried in a ParameterizedType, because List.class alone loses
    // it. The adapter Moshi returns then converts each array element with its adapter for
    // DocumentBar.
    ParameterizedType type = FeatureModelKt.newParameterizedType(List.class, DocumentConfig.Page.DocumentBar.class);
    JsonAdapter<List<DocumentConfig.Page.DocumentBar>> listAdapter = moshi.adapter(type, EmptySet.INSTANCE, "bars");
    Intrinsics.checkNotNullExpressionValue(listAdapter, "moshi.adapter(Types.newParameterizedType(List::class.java,\n      DocumentConfig.Page.DocumentBar::class.java), emptySet(), \"bars\")");
    this.listOfDocumentBarAdapter = listAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(int.class, EmptySet.INSTANCE, "processError");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(),\n      \"processError\")");
    this.intAdapter = intAdapter;
    // The PageSize value is read and written as a nested value through whatever adapter Moshi has
    // for that class.
    JsonAdapter<DocumentConfig.Page.PageSize> pageSizeAdapter = moshi.adapter(DocumentConfig.Page.PageSize.class, EmptySet.INSTANCE, "processedPageSize");
    Intrinsics.checkNotNullExpressionValue(pageSizeAdapter, "moshi.adapter(DocumentConfig.Page.PageSize::class.java, emptySet(), \"processedPageSize\")");
    this.pageSizeAdapter = pageSizeAdapter;
  }

  @Override
  public DocumentProcessResults.PageProcessResults fromJson(JsonReader reader) throws IOException {
    Intrinsics.checkNotNullParameter(reader, "reader");
    reader.beginObject();
    // Locals stay null until their key is read, and the checks after the loop use that null to
    // detect an absent key.
    List<DocumentConfig.Page.DocumentBar> bars = null;
    Integer processError = null;
    DocumentConfig.Page.PageSize processedPageSize = null;
    Integer staffCount = null;
    Integer processStatusBits = null;
    while (reader.hasNext()) {
      int i = reader.selectName(this.options);
      switch (i) {
        default:
          continue;
        case -1:
          reader.skipName();
          reader.skipValue();
          continue;
        case 0:
          // A JSON null for bars throws here, while an empty array is accepted and yields an empty
          // list.
          bars = this.listOfDocumentBarAdapter.fromJson(reader);
          if (bars == null) {
            throw Util.unexpectedNull("bars", "bars", reader);
          }
          continue;
        case 1:
          processError = this.intAdapter.fromJson(reader);
          if (processError == null) {
            throw Util.unexpectedNull("processError", "processError", reader);
          }
          continue;
        case 2:
          processedPageSize = this.pageSizeAdapter.fromJson(reader);
          if (processedPageSize == null) {
            throw Util.unexpectedNull("processedPageSize", "processedPageSize", reader);
          }
          continue;
        case 3:
          processStatusBits = this.intAdapter.fromJson(reader);
          if (processStatusBits == null) {
            throw Util.unexpectedNull("processStatusBits", "processStatusBits", reader);
          }
          continue;
        case 4:
          // staffCount (index 4) breaks out of the switch and is read below it, under the same
          // null rule.
          break;
      }
      staffCount = this.intAdapter.fromJson(reader);
      if (staffCount == null) {
        throw Util.unexpectedNull("staffCount", "staffCount", reader);
      }
    }
    reader.endObject();
    // Required keys are checked in constructor order, so when several are missing the error names
    // the earliest; for example, bars is reported before staffCount.
    if (bars == null) {
      throw Util.missingProperty("bars", "bars", reader);
    }
    if (processError == null) {
      throw Util.missingProperty("processError", "processError", reader);
    }
    // Each primitive is unboxed as soon as its check passes, because the constructor takes int for
    // these three fields.
    int processError1 = processError.intValue();
    if (processedPageSize == null) {
      throw Util.missingProperty("processedPageSize", "processedPageSize", reader);
    }
    if (processStatusBits == null) {
      throw Util.missingProperty("processStatusBits", "processStatusBits", reader);
    }
    int processStatusBits1 = processStatusBits.intValue();
    if (staffCount == null) {
      throw Util.missingProperty("staffCount", "staffCount", reader);
    }
    // bars is passed as read, so the result holds the list produced by the list adapter.
    return new DocumentProcessResults.PageProcessResults(bars, processError1, processedPageSize, processStatusBits1, staffCount.intValue());
  }

  @Override
  public void toJson(JsonWriter writer, DocumentProcessResults.PageProcessResults value) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
    // Keys are written in a fixed order, starting with bars, regardless of the order they were
    // read in.
    writer.beginObject();
    writer.name("bars");
    this.listOfDocumentBarAdapter.toJson(writer, value.bars);
    writer.name("processError");
    this.intAdapter.toJson(writer, Integer.valueOf(value.processError));
    writer.name("processedPageSize");
    this.pageSizeAdapter.toJson(writer, value.processedPageSize);
    writer.name("processStatusBits");
    // processStatusBits is written as a single integer; its bits are not split into separate keys.
    this.intAdapter.toJson(writer, Integer.valueOf(value.processStatusBits));
    writer.name("staffCount");
    this.intAdapter.toJson(writer, Integer.valueOf(value.staffCount));
    writer.endObject();
  }

  @Override
  public String toString() {
    // 63 equals the final length: 21 for the prefix, 41 for the class name and 1 for the
    // parenthesis.
    StringBuilder stringBuilder = new StringBuilder(63);
    stringBuilder.append("GeneratedJsonAdapter(").append("DocumentProcessResults.PageProcessResults").append(')');
    String str = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(str, "StringBuilder(capacity).\u2026builderAction).toString()");
    return str;
  }
}
