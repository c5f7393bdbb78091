/*
 * Converts DocumentJson1.Page to and from a JSON object with twelve keys. Each property goes
 * through a Moshi adapter that the constructor looks up once and every later call reuses. toJson
 * writes all twelve keys in a fixed order. fromJson reads keys in any order, skips unknown ones
 * and records in a bitmask which optional keys appeared. It passes that mask to a Page constructor
 * found by reflection and cached in constructorRef, so Page's own defaults fill parameters whose
 * keys were absent, while pageId must be present and non-null and bars, when present, must not be
 * null.
 */
package com.renvodor.playscore.model.json;

import com.renvodor.playscore.model.FeatureModelKt;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

/**
 * JsonAdapter for {@link DocumentJson1.Page}.
 */
public final class DocumentJson1_PageJsonAdapter extends JsonAdapter {
  /**
   * Key table for selectName. Its index order (pageId=0 through rotateAngle=11) fixes both the
   * switch cases in fromJson and the bit each key clears in the presence mask, so adding or
   * reordering keys means updating both.
   */
  private final JsonReader.Options options;

  /**
   * Used only for pageId; fromJson rejects a JSON null read through it instead of storing it.
   */
  private final JsonAdapter<String> stringAdapter;

  /**
   * Shared by the four Integer properties sourcePageIndex, processError, processStatusBits and
   * staffCount; a null read through it is kept as null.
   */
  private final JsonAdapter<Integer> nullableIntAdapter;

  private final JsonAdapter<java.util.Date> nullableDateAdapter;

  private final JsonAdapter<DocumentJson1.Page.FractionSize> nullableFractionSizeAdapter;

  private final JsonAdapter<java.util.List<DocumentJson1.Page.FractionSize>>
      nullableListOfFractionSizeAdapter;

  /**
   * Reads bars; unlike innerMasks, a null result here is an error in fromJson.
   */
  private final JsonAdapter<java.util.List<DocumentJson1.Page.DocumentBar>>
      listOfDocumentBarAdapter;

  /**
   * Shared by fullPageSize and processedPageSize.
   */
  private final JsonAdapter<DocumentJson1.Page.PageSize> nullablePageSizeAdapter;

  private final JsonAdapter<Float> nullableFloatAdapter;

  /**
   * Page's default-argument constructor, looked up on the first fromJson and reused afterwards. It
   * is volatile so a value stored by one thread is seen by others; two threads racing may each
   * look it up, and the last store wins, with both referring to the same constructor.
   */
  private volatile java.lang.reflect.Constructor<DocumentJson1.Page> constructorRef;

  /**
   * Every adapter is requested with no qualifier annotations (EmptySet), so the Moshi instance's
   * plain adapter for each type is used; the third argument names the property for Moshi's error
   * messages.
   */
  public DocumentJson1_PageJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options of = JsonReader.Options.of("pageId", "sourcePageIndex", "captureTime", "mask", "innerMasks", "bars", "processError", "fullPageSize", "processedPageSize", "processStatusBits", "staffCount", "rotateAngle");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"pageId\", \"sourcePageIndex\",\n      \"captureTime\", \"mask\", \"innerMasks\", \"bars\", \"processError\", \"fullPageSize\",\n      \"processedPageSize\", \"processStatusBits\", \"staffCount\", \"rotateAngle\")");
    this.options = of;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "pageId");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::class.java, emptySet(),\n      \"pageId\")");
    this.stringAdapter = stringAdapter;
    JsonAdapter<Integer> nullableIntAdapter = moshi.adapter(Integer.class, EmptySet.INSTANCE,
        "sourcePageIndex");
    Intrinsics.checkNotNullExpressionValue(nullableIntAdapter, "moshi.adapter(Int::class.javaObjectType,\n      emptySet(), \"sourcePageIndex\")");
    this.nullableIntAdapter = nullableIntAdapter;
    JsonAdapter<java.util.Date> nullableDateAdapter = moshi.adapter(java.util.Date.class, EmptySet.INSTANCE, "captureTime");
    Intrinsics.checkNotNullExpressionValue(nullableDateAdapter, "moshi.adapter(Date::class.java, emptySet(),\n      \"captureTime\")");
    this.nullableDateAdapter = nullableDateAdapter;
    JsonAdapter<DocumentJson1.Page.FractionSize> nullableFractionSizeAdapter =
        moshi.adapter(DocumentJson1.Page.FractionSize.class, EmptySet.INSTANCE, "mask");
    Intrinsics.checkNotNullExpressionValue(nullableFractionSizeAdapter, "moshi.adapter(DocumentJson1.Page.FractionSize::class.java, emptySet(), \"mask\")");
    this.nullableFractionSizeAdapter = nullableFractionSizeAdapter;
    JsonAdapter<java.util.List<DocumentJson1.Page.FractionSize>>
        nullableListOfFractionSizeAdapter = moshi.adapter(FeatureModelKt.newParameterizedType(List.class, DocumentJson1.Page.FractionSize.class), EmptySet.INSTANCE, "innerMasks");
    Intrinsics.checkNotNullExpressionValue(nullableListOfFractionSizeAdapter, "moshi.adapter(Types.newParameterizedType(List::class.java,\n      DocumentJson1.Page.FractionSize::class.java), emptySet(), \"innerMasks\")");
    this.nullableListOfFractionSizeAdapter = nullableListOfFractionSizeAdapter;
    JsonAdapter<java.util.List<DocumentJson1.Page.DocumentBar>> listOfDocumentBarAdapter =
        moshi.adapter(FeatureModelKt.newParameterizedType(List.class,
        DocumentJson1.Page.DocumentBar.class), EmptySet.INSTANCE, "bars");
    Intrinsics.checkNotNullExpressionValue(listOfDocumentBarAdapter, "moshi.adapter(Types.newParameterizedType(List::class.java,\n      DocumentJson1.Page.DocumentBar::class.java), emptySet(), \"bars\")");
    this.listOfDocumentBarAdapter = listOfDocumentBarAdapter;
    JsonAdapter<DocumentJson1.Page.PageSize> nullablePageSizeAdapter =
        moshi.adapter(DocumentJson1.Page.PageSize.class, EmptySet.INSTANCE, "fullPageSize");
    Intrinsics.checkNotNullExpressionValue(nullablePageSizeAdapter, "moshi.adapter(DocumentJson1.Page.PageSize::class.java, emptySet(), \"fullPageSize\")");
    this.nullablePageSizeAdapter = nullablePageSizeAdapter;
    JsonAdapter<Float> nullableFloatAdapter = moshi.adapter(Float.class, EmptySet.INSTANCE,
        "rotateAngle");
    Intrinsics.checkNotNullExpressionValue(nullableFloatAdapter, "moshi.adapter(Float::class.javaObjectType,\n      emptySet(), \"rotateAngle\")");
    this.nullableFloatAdapter = nullableFloatAdapter;
  }

  /**
   * Writes all twelve keys in the same order every time, whether or not they were present when
   * read. The Page itself must not be null, but null property values are handed to their adapters
   * as they are.
   */
  @Override
  public void toJson(JsonWriter writer, Object value) throws IOException {
    DocumentJson1.Page value_ = (DocumentJson1.Page) value;
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value_, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("pageId");
    this.stringAdapter.toJson(writer, value_.pageId);
    writer.name("sourcePageIndex");
    this.nullableIntAdapter.toJson(writer, value_.sourcePageIndex);
    writer.name("captureTime");
    this.nullableDateAdapter.toJson(writer, value_.captureTime);
    writer.name("mask");
    this.nullableFractionSizeAdapter.toJson(writer, value_.mask);
    writer.name("innerMasks");
    this.nullableListOfFractionSizeAdapter.toJson(writer, value_.innerMasks);
    writer.name("bars");
    this.listOfDocumentBarAdapter.toJson(writer, value_.bars);
    writer.name("processError");
    // processError, processStatusBits and staffCount reuse the Integer adapter, so they are
    // written exactly like sourcePageIndex.
    this.nullableIntAdapter.toJson(writer, value_.processError);
    writer.name("fullPageSize");
    this.nullablePageSizeAdapter.toJson(writer, value_.fullPageSize);
    writer.name("processedPageSize");
    this.nullablePageSizeAdapter.toJson(writer, value_.processedPageSize);
    writer.name("processStatusBits");
    this.nullableIntAdapter.toJson(writer, value_.processStatusBits);
    writer.name("staffCount");
    this.nullableIntAdapter.toJson(writer, value_.staffCount);
    writer.name("rotateAngle");
    this.nullableFloatAdapter.toJson(writer, value_.rotateAngle);
    writer.endObject();
  }

  /**
   * Returns GeneratedJsonAdapter(DocumentJson1.Page); the builder capacity only presizes the
   * buffer.
   */
  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder(40);
    stringBuilder.append("GeneratedJsonAdapter(");
    stringBuilder.append("DocumentJson1.Page");
    stringBuilder.append(')');
    String sb = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(sb, "StringBuilder(capacity).\u2026builderAction).toString()");
    return sb;
  }

  /**
   * Builds a Page from the current JSON object. Every property starts as null and i starts as -1,
   * with all bits set. Reading key k for k from 1 to 11 clears bit k, and the bits still set tell
   * Page's constructor which parameters to default. Example: for {"pageId":"a","staffCount":3}
   * only bit 10 is cleared, giving i = 0xfffffbff, so staffCount comes from the input and the
   * parameters for bits 1 to 9 and 11 are left to the constructor.
   */
  @Override
  public Object fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      int i = -1;
      String pageId_ = null;
      Integer sourcePageIndex_ = null;
      Date captureTime_ = null;
      DocumentJson1.Page.FractionSize mask_ = null;
      List<? extends DocumentJson1.Page.FractionSize> innerMasks_ = null;
      List<DocumentJson1.Page.DocumentBar> bars_ = null;
      Integer processError_ = null;
      DocumentJson1.Page.PageSize fullPageSize_ = null;
      DocumentJson1.Page.PageSize processedPageSize_ = null;
      Integer processStatusBits_ = null;
      Integer staffCount_ = null;
      Float rotateAngle_ = null;
      while (reader.hasNext()) {
        // selectName returns the key's index in options, or -1 for a key it doesn't list; an
        // unknown key and its value are both skipped so the reader stays aligned. A key seen twice
        // is read twice, and the later value wins.
        switch (reader.selectName(this.options)) {
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          case 0:
            pageId_ = this.stringAdapter.fromJson(reader);
            // pageId has no bit to clear because it is required: a JSON null fails here at once,
            // and an absent key fails after the loop.
            if (pageId_ == null) {
              JsonDataException unexpectedNull =
                  Util.unexpectedNull("pageId", "pageId", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"pageId\",\n            \"pageId\", reader)");
              throw unexpectedNull;
            }
            break;
          case 1:
            sourcePageIndex_ = this.nullableIntAdapter.fromJson(reader);
            // Clears bit 1. An explicit JSON null still clears the bit, so Page receives null
            // rather than its default for that parameter.
            i &= 0xfffffffd;
            break;
          case 2:
            captureTime_ = this.nullableDateAdapter.fromJson(reader);
            i &= 0xfffffffb;
            break;
          case 3:
            mask_ = this.nullableFractionSizeAdapter.fromJson(reader);
            i &= 0xfffffff7;
            break;
          case 4:
            innerMasks_ = this.nullableListOfFractionSizeAdapter.fromJson(reader);
            i &= 0xffffffef;
            break;
          case 5:
            List<DocumentJson1.Page.DocumentBar> documentBars = this.listOfDocumentBarAdapter.fromJson(reader);
            // bars may be absent, in which case its bit stays set and the constructor default
            // applies, but it may not be an explicit null.
            if (documentBars == null) {
              JsonDataException unexpectedNull =
                  Util.unexpectedNull("bars", "bars",
                      reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"bars\",\n              \"bars\", reader)");
              throw unexpectedNull;
            }
            i &= 0xffffffdf;
            bars_ = documentBars;
            break;
          case 6:
            processError_ = this.nullableIntAdapter.fromJson(reader);
            i &= 0xffffffbf;
            break;
          case 7:
            fullPageSize_ = this.nullablePageSizeAdapter.fromJson(reader);
            i &= 0xffffff7f;
            break;
          case 8:
            processedPageSize_ = this.nullablePageSizeAdapter.fromJson(reader);
            i &= 0xfffffeff;
            break;
          case 9:
            processStatusBits_ = this.nullableIntAdapter.fromJson(reader);
            i &= 0xfffffdff;
            break;
          case 10:
            staffCount_ = this.nullableIntAdapter.fromJson(reader);
            i &= 0xfffffbff;
            break;
          case 11:
            rotateAngle_ = this.nullableFloatAdapter.fromJson(reader);
            i &= 0xfffff7ff;
            break;
        }
      }
      reader.endObject();
      // Reads the volatile field once into a local, so the null check and the later call use the
      // same reference.
      java.lang.reflect.Constructor<DocumentJson1.Page> localConstructor = this.constructorRef;
      if (localConstructor == null) {
        // The trailing int parameter receives the presence mask and
        // Util.DEFAULT_CONSTRUCTOR_MARKER matches the marker parameter of Kotlin's
        // default-argument constructor. The parameter order must match the array filled below.
        localConstructor = DocumentJson1.Page.class.getDeclaredConstructor(String.class, Integer.class, Date.class, DocumentJson1.Page.FractionSize.class, List.class, List.class, Integer.class, DocumentJson1.Page.PageSize.class, DocumentJson1.Page.PageSize.class, Integer.class, Integer.class, Float.class, int.class, Util.DEFAULT_CONSTRUCTOR_MARKER);
        this.constructorRef = localConstructor;
        Intrinsics.checkNotNullExpressionValue(localConstructor, "DocumentJson1.Page::class.java.getDeclaredConstructor(String::class.java,\n        Int::class.javaObjectType, Date::class.java, DocumentJson1.Page.FractionSize::class.java,\n        List::class.java, List::class.java, Int::class.javaObjectType,\n        DocumentJson1.Page.PageSize::class.java, DocumentJson1.Page.PageSize::class.java,\n        Int::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType,\n        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =\n        it }");
      }
      Object[] arrayOfObject = new Object[14];
      // This check runs after the constructor lookup, so a missing pageId still leaves
      // constructorRef cached; the error names both the property and the JSON key.
      if (pageId_ == null) {
        JsonDataException missingProperty =
            Util.missingProperty("pageId", "pageId", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"pageId\", \"pageId\", reader)");
        throw missingProperty;
      }
      arrayOfObject[0] = pageId_;
      arrayOfObject[1] = sourcePageIndex_;
      arrayOfObject[2] = captureTime_;
      arrayOfObject[3] = mask_;
      arrayOfObject[4] = innerMasks_;
      arrayOfObject[5] = bars_;
      arrayOfObject[6] = processError_;
      arrayOfObject[7] = fullPageSize_;
      arrayOfObject[8] = processedPageSize_;
      arrayOfObject[9] = processStatusBits_;
      arrayOfObject[10] = staffCount_;
      arrayOfObject[11] = rotateAngle_;
      // Slot 12 carries the presence mask; slot 13 is the marker argument, passed as null.
      arrayOfObject[12] = Integer.valueOf(i);
      arrayOfObject[13] = null;
      DocumentJson1.Page newInstance = localConstructor.newInstance(arrayOfObject);
      Intrinsics.checkNotNullExpressionValue(newInstance, "localConstructor.newInstance(\n        pageId ?: throw Util.missingProperty(\"pageId\", \"pageId\", reader),\n        sourcePageIndex,\n        captureTime,\n        mask,\n        innerMasks,\n        bars,\n        processError,\n        fullPageSize,\n        processedPageSize,\n        processStatusBits,\n        staffCount,\n        rotateAngle,\n        mask0,\n        null\n    )");
      return newInstance;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Lets checked exceptions from reading and reflection pass through undeclared.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Erasure makes the cast to T unchecked, so the original Throwable is thrown as it is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...), and nothing is
    // ever returned.
    throw (T) thrown;
  }
}
