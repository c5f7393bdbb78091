/*
 * Converts between JSON objects and DocumentConfig.Page through Moshi, with one delegate adapter
 * per property fetched from the shared Moshi instance in the constructor. fromJson reads names in
 * any order and skips unknown ones. It requires pageId and fullPageSize, and records in a bitmask
 * which of the other five properties appeared. It then builds the page through a reflectively
 * found constructor that takes that mask, and caches that constructor after first use. toJson
 * writes all seven properties in the order of the options list.
 */
package com.renvodor.playscore.model.database;

import com.renvodor.playscore.model.FeatureModelKt;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptySet;

public final class DocumentConfig_PageJsonAdapter extends JsonAdapter {
   /**
    * The position of each name here is its case number in fromJson, so reordering the names
    * requires the switch to change with them.
    */
   private final JsonReader.Options options;
   private final JsonAdapter<Date> nullableDateAdapter;
   private final JsonAdapter<Float> nullableFloatAdapter;
   private final JsonAdapter<DocumentConfig.Page.FractionSize> nullableFractionSizeAdapter;
   private final JsonAdapter<Integer> nullableIntAdapter;
   private final JsonAdapter<List<DocumentConfig.Page.FractionSize>> nullableListOfFractionSizeAdapter;
   private final JsonAdapter<DocumentConfig.Page.PageSize> pageSizeAdapter;
   private final JsonAdapter<String> stringAdapter;
   /**
    * Filled by the first fromJson call. Concurrent first calls may each look the constructor up,
    * but they store equivalent constructors, so no lock is taken.
    */
   private volatile Constructor<DocumentConfig.Page> constructorRef;

   public DocumentConfig_PageJsonAdapter(Moshi moshi) {
      super();
      this.options = JsonReader.Options.of("pageId", "sourcePageIndex", "captureTime", "fullPageSize", "mask", "innerMasks", "rotateAngle");
      this.stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "pageId");
      this.nullableIntAdapter = moshi.adapter(Integer.class, EmptySet.INSTANCE, "sourcePageIndex");
      this.nullableDateAdapter = moshi.adapter(Date.class, EmptySet.INSTANCE, "captureTime");
      this.pageSizeAdapter = moshi.adapter(DocumentConfig.Page.PageSize.class, EmptySet.INSTANCE, "fullPageSize");
      this.nullableFractionSizeAdapter = moshi.adapter(DocumentConfig.Page.FractionSize.class, EmptySet.INSTANCE, "mask");
      this.nullableListOfFractionSizeAdapter = moshi.adapter(FeatureModelKt.newParameterizedType(List.class, DocumentConfig.Page.FractionSize.class), EmptySet.INSTANCE, "innerMasks");
      this.nullableFloatAdapter = moshi.adapter(Float.class, EmptySet.INSTANCE, "rotateAngle");
   }

   @Override
   public Object fromJson(JsonReader reader) {
      try {
         // Each optional property that is present clears its bit; the defaults constructor fills in the rest.
         int _flag = -1;
         reader.beginObject();
         String pageId = null;
         Integer sourcePageIndex = null;
         Date captureTime = null;
         DocumentConfig.Page.PageSize fullPageSize = null;
         DocumentConfig.Page.FractionSize mask = null;
         List<DocumentConfig.Page.FractionSize> innerMasks = null;
         Float rotateAngle = null;

         while(reader.hasNext()) {
            switch(reader.selectName(this.options)) {
            case -1:
               reader.skipName();
               reader.skipValue();
               break;
            case 0:
               pageId = this.stringAdapter.fromJson(reader);
               // An explicit null fails here, at its position in the stream; a pageId absent
               // altogether is caught after endObject by missingProperty instead.
               if (pageId == null) {
                  JsonDataException error = Util.unexpectedNull("pageId", "pageId", reader);
                  throw error;
               }
               break;
            case 1:
               // The bit is cleared even when the value read is an explicit null, so
               // "sourcePageIndex": null passes null to the constructor rather than leaving that
               // parameter to its default. -3 is ~2, clearing bit 1; the later masks clear bits 2,
               // 4, 5 and 6 the same way.
               sourcePageIndex = this.nullableIntAdapter.fromJson(reader);
               _flag &= -3;
               break;
            case 2:
               captureTime = this.nullableDateAdapter.fromJson(reader);
               _flag &= -5;
               break;
            case 3:
               fullPageSize = this.pageSizeAdapter.fromJson(reader);
               if (fullPageSize == null) {
                  JsonDataException error = Util.unexpectedNull("fullPageSize", "fullPageSize", reader);
                  throw error;
               }
               break;
            case 4:
               mask = this.nullableFractionSizeAdapter.fromJson(reader);
               _flag &= -17;
               break;
            case 5:
               innerMasks = this.nullableListOfFractionSizeAdapter.fromJson(reader);
               _flag &= -33;
               break;
            case 6:
               rotateAngle = this.nullableFloatAdapter.fromJson(reader);
               _flag &= -65;
            }
         }

         reader.endObject();
         Constructor<DocumentConfig.Page> constructor = this.constructorRef;
         if (constructor == null) {
            // Nine parameters: the seven properties, the int mask, and the marker type, which
            // picks this constructor apart from the plain seven-argument one.
            constructor = DocumentConfig.Page.class.getDeclaredConstructor(String.class, Integer.class, Date.class,
                  DocumentConfig.Page.PageSize.class, DocumentConfig.Page.FractionSize.class, List.class, Float.class,
                  int.class, Util.DEFAULT_CONSTRUCTOR_MARKER);
            this.constructorRef = constructor;
         }

         Object[] args = new Object[9];
         // pageId is checked before fullPageSize, so input missing both reports pageId.
         if (pageId == null) {
            JsonDataException error = Util.missingProperty("pageId", "pageId", reader);
            throw error;
         } else {
            args[0] = pageId;
            args[1] = sourcePageIndex;
            args[2] = captureTime;
            if (fullPageSize == null) {
               JsonDataException error = Util.missingProperty("fullPageSize", "fullPageSize", reader);
               throw error;
            } else {
               args[3] = fullPageSize;
               args[4] = mask;
               args[5] = innerMasks;
               args[6] = rotateAngle;
               args[7] = _flag;
               args[8] = null;
               return constructor.newInstance(args);
            }
         }
      } catch (Throwable thrown) {
         // Every failure, including IOException from the reader and reflection exceptions from the
         // lookup or newInstance, leaves through this rethrow with its original type, although
         // fromJson declares no checked exceptions.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void toJson(JsonWriter writer, Object value) throws IOException {
      DocumentConfig.Page page = (DocumentConfig.Page) value;
      Objects.requireNonNull(page, "value was null! Wrap in .nullSafe() to write nullable values.");
      writer.beginObject();
      writer.name("pageId");
      this.stringAdapter.toJson(writer, page.pageId);
      writer.name("sourcePageIndex");
      this.nullableIntAdapter.toJson(writer, page.sourcePageIndex);
      writer.name("captureTime");
      this.nullableDateAdapter.toJson(writer, page.captureTime);
      writer.name("fullPageSize");
      this.pageSizeAdapter.toJson(writer, page.fullPageSize);
      writer.name("mask");
      this.nullableFractionSizeAdapter.toJson(writer, page.mask);
      writer.name("innerMasks");
      this.nullableListOfFractionSizeAdapter.toJson(writer, page.innerMasks);
      writer.name("rotateAngle");
      this.nullableFloatAdapter.toJson(writer, page.rotateAngle);
      writer.endObject();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder(33);
      builder.append("GeneratedJsonAdapter(");
      builder.append("DocumentConfig.Page");
      builder.append(')');
      return builder.toString();
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as an unchecked type at the call site, so the compiler accepts this throw;
      // the RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
   }
}
