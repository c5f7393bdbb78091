/*
 * Converts between JSON objects and DocumentConfig.Page.DocumentBar.DocumentBarline, a value of
 * three required floats, x, bottom and height, all handled by one float adapter from Moshi.
 * fromJson skips unknown names and fails at once on an explicit null. After the object ends it
 * fails on the first absent property in the order x, bottom, height, then unboxes and constructs.
 * toJson writes the three names in that same order.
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

public final class DocumentConfig_Page_DocumentBar_DocumentBarlineJsonAdapter extends JsonAdapter {
   private final JsonReader.Options options;
   private final JsonAdapter<Float> floatAdapter;

   public DocumentConfig_Page_DocumentBar_DocumentBarlineJsonAdapter(Moshi moshi) {
      super();
      // Case numbers in fromJson are positions in this list: x is 0, bottom 1, height 2.
      this.options = JsonReader.Options.of("x", "bottom", "height");
      // Float.TYPE requests the primitive float adapter, shared by all three properties.
      this.floatAdapter = moshi.adapter(Float.TYPE, EmptySet.INSTANCE, "x");
   }

   @Override
   public Object fromJson(JsonReader reader) throws IOException {
      reader.beginObject();
      Float x = null;
      Float bottom = null;
      Float height = null;

      while(reader.hasNext()) {
         switch(reader.selectName(this.options)) {
         case -1:
            reader.skipName();
            reader.skipValue();
            break;
         case 0:
            // A later duplicate of x replaces an earlier one.
            x = this.floatAdapter.fromJson(reader);
            if (x == null) {
               JsonDataException error = Util.unexpectedNull("x", "x", reader);
               throw error;
            }
            break;
         case 1:
            bottom = this.floatAdapter.fromJson(reader);
            if (bottom == null) {
               JsonDataException error = Util.unexpectedNull("bottom", "bottom", reader);
               throw error;
            }
            break;
         case 2:
            height = this.floatAdapter.fromJson(reader);
            if (height == null) {
               JsonDataException error = Util.unexpectedNull("height", "height", reader);
               throw error;
            }
         }
      }

      reader.endObject();
      // Example: {"x": 1.5, "height": 2} passes this check and then fails at bottom with a
      // missing-property error.
      if (x == null) {
         JsonDataException error = Util.missingProperty("x", "x", reader);
         throw error;
      } else {
         float xValue = x;
         if (bottom == null) {
            JsonDataException error = Util.missingProperty("bottom", "bottom", reader);
            throw error;
         } else {
            float bottomValue = bottom;
            if (height == null) {
               JsonDataException error = Util.missingProperty("height", "height", reader);
               throw error;
            } else {
               // Each unboxing happens only after its own null check, so none of them can throw
               // NullPointerException.
               float heightValue = height;
               return new DocumentConfig.Page.DocumentBar.DocumentBarline(xValue, bottomValue, heightValue);
            }
         }
      }
   }

   @Override
   public void toJson(JsonWriter writer, Object value) throws IOException {
      DocumentConfig.Page.DocumentBar.DocumentBarline barline = (DocumentConfig.Page.DocumentBar.DocumentBarline) value;
      Objects.requireNonNull(barline, "value was null! Wrap in .nullSafe() to write nullable values.");
      writer.beginObject();
      writer.name("x");
      this.floatAdapter.toJson(writer, barline.x);
      writer.name("bottom");
      this.floatAdapter.toJson(writer, barline.bottom);
      writer.name("height");
      this.floatAdapter.toJson(writer, barline.height);
      writer.endObject();
   }

   @Override
   public String toString() {
      // 69 is the exact output length: 21 for the prefix, 47 for the type name and 1 for the
      // parenthesis.
      StringBuilder builder = new StringBuilder(69);
      builder.append("GeneratedJsonAdapter(");
      builder.append("DocumentConfig.Page.DocumentBar.DocumentBarline");
      builder.append(')');
      return builder.toString();
   }
}
