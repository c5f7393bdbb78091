/*
 * Converts between JSON objects and DocumentConfig.Page.DocumentBar, whose seven properties are
 * all required. Three delegate adapters from the Moshi instance serve them: one for both barlines,
 * one for the four int properties and one for playStartFraction. fromJson reads names in any order
 * and skips unknown ones. It rejects an explicit null as soon as it is read, and after the object
 * ends it rejects any property that never appeared. Only then does it call the seven-argument
 * constructor directly. toJson writes the same seven names in options order.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.util.Objects;

import kotlin.collections.EmptySet;

public final class DocumentConfig_Page_DocumentBarJsonAdapter extends JsonAdapter {
   /**
    * Each name's position is its case number in fromJson; this list and the switch must change
    * together.
    */
   private final JsonReader.Options options;
   private final JsonAdapter<DocumentConfig.Page.DocumentBar.DocumentBarline> documentBarlineAdapter;
   private final JsonAdapter<Float> floatAdapter;
   private final JsonAdapter<Integer> intAdapter;

   public DocumentConfig_Page_DocumentBarJsonAdapter(Moshi moshi) {
      super();
      this.options = JsonReader.Options.of("leftBarline", "rightBarline", "startBeat", "numBeats", "page", "playStartFraction", "flags");
      this.documentBarlineAdapter = moshi.adapter(DocumentConfig.Page.DocumentBar.DocumentBarline.class, EmptySet.INSTANCE, "leftBarline");
      // One adapter is reused for startBeat, numBeats, page and flags.
      this.intAdapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "startBeat");
      this.floatAdapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "playStartFraction");
   }

   @Override
   public Object fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      Integer startBeat = null;
      Integer numBeats = null;
      DocumentConfig.Page.DocumentBar.DocumentBarline leftBarline = null;
      Integer page = null;
      Integer flags = null;
      Float playStartFraction = null;
      DocumentConfig.Page.DocumentBar.DocumentBarline rightBarline = null;

      // A property repeated in the input is read each time and the last value wins.
      while(reader.hasNext()) {
         switch(reader.selectName(this.options)) {
         // Unknown names skip their whole value, nested objects included, so extra stored fields
         // do not stop reading.
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            // The barline object is read by whichever adapter Moshi supplied for DocumentBarline;
            // a null result fails at once, naming the property.
            leftBarline = this.documentBarlineAdapter.fromJson(reader);
            if (leftBarline == null) {
               JsonDataException error = Util.unexpectedNull("leftBarline", "leftBarline", reader);
               throw error;
            }
            break;
         case 1:
            rightBarline = this.documentBarlineAdapter.fromJson(reader);
            if (rightBarline == null) {
               JsonDataException error = Util.unexpectedNull("rightBarline", "rightBarline", reader);
               throw error;
            }
            break;
         case 2:
            startBeat = this.intAdapter.fromJson(reader);
            if (startBeat == null) {
               JsonDataException error = Util.unexpectedNull("startBeat", "startBeat", reader);
               throw error;
            }
            break;
         case 3:
            numBeats = this.intAdapter.fromJson(reader);
            if (numBeats == null) {
               JsonDataException error = Util.unexpectedNull("numBeats", "numBeats", reader);
               throw error;
            }
            break;
         case 4:
            page = this.intAdapter.fromJson(reader);
            if (page == null) {
               JsonDataException error = Util.unexpectedNull("page", "page", reader);
               throw error;
            }
            break;
         case 5:
            playStartFraction = this.floatAdapter.fromJson(reader);
            if (playStartFraction == null) {
               JsonDataException error = Util.unexpectedNull("playStartFraction", "playStartFraction", reader);
               throw error;
            }
            break;
         case 6:
            flags = this.intAdapter.fromJson(reader);
            if (flags == null) {
               JsonDataException error = Util.unexpectedNull("flags", "flags", reader);
               throw error;
            }
         }
      }

      reader.endObject();
      // Checks run in a fixed order, so with several properties missing the error names the first
      // of leftBarline, rightBarline, startBeat, numBeats, page, playStartFraction, flags.
      // Example: input holding only startBeat and page reports leftBarline.
      if (leftBarline == null) {
         JsonDataException error = Util.missingProperty("leftBarline", "leftBarline", reader);
         throw error;
      } else if (rightBarline == null) {
         JsonDataException error = Util.missingProperty("rightBarline", "rightBarline", reader);
         throw error;
      } else if (startBeat == null) {
         JsonDataException error = Util.missingProperty("startBeat", "startBeat", reader);
         throw error;
      } else {
         if (numBeats == null) {
            JsonDataException error = Util.missingProperty("numBeats", "numBeats", reader);
            throw error;
         } else {
            if (page == null) {
               JsonDataException error = Util.missingProperty("page", "page", reader);
               throw error;
            } else {
               if (playStartFraction == null) {
                  JsonDataException error = Util.missingProperty("playStartFraction", "playStartFraction", reader);
                  throw error;
               } else {
                  // Unboxed only after its null check; the Integer values unbox at the constructor
                  // call, also past their checks.
                  float playStartFractionValue = playStartFraction;
                  if (flags == null) {
                     JsonDataException error = Util.missingProperty("flags", "flags", reader);
                     throw error;
                  } else {
                     // Called directly with no defaults mask, since every parameter has been
                     // supplied.
                     return new DocumentConfig.Page.DocumentBar(leftBarline, rightBarline, startBeat, numBeats, page, playStartFractionValue, flags);
                  }
               }
            }
         }
      }
   }

   @Override
   public void toJson(JsonWriter writer, Object value) throws IOException {
      // The cast comes before the null check, so a value of another type fails with
      // ClassCastException, while null fails with the requireNonNull message.
      DocumentConfig.Page.DocumentBar bar = (DocumentConfig.Page.DocumentBar) value;
      Objects.requireNonNull(bar, "value was null! Wrap in .nullSafe() to write nullable values.");
      // All seven names are written in options order, so output read back by fromJson supplies
      // every required property.
      writer.beginObject();
      writer.name("leftBarline");
      this.documentBarlineAdapter.toJson(writer, bar.leftBarline);
      writer.name("rightBarline");
      this.documentBarlineAdapter.toJson(writer, bar.rightBarline);
      writer.name("startBeat");
      this.intAdapter.toJson(writer, bar.startBeat);
      writer.name("numBeats");
      this.intAdapter.toJson(writer, bar.numBeats);
      writer.name("page");
      this.intAdapter.toJson(writer, bar.page);
      writer.name("playStartFraction");
      this.floatAdapter.toJson(writer, bar.playStartFraction);
      writer.name("flags");
      this.intAdapter.toJson(writer, bar.flags);
      writer.endObject();
   }

   @Override
   public String toString() {
      // 53 is the exact output length: 21 for the prefix, 31 for the type name and 1 for the
      // closing parenthesis.
      StringBuilder builder = new StringBuilder(53);
      builder.append("GeneratedJsonAdapter(");
      builder.append("DocumentConfig.Page.DocumentBar");
      builder.append(')');
      return builder.toString();
   }
}
