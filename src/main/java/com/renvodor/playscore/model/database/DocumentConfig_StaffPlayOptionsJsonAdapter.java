/*
 * Converts a DocumentConfig.StaffPlayOptions to and from a JSON object with six keys. When
 * reading, only staffIndex is required and the other five may be left out. fromJson records which
 * of those five appeared in a bit mask. It passes that mask to a reflective constructor of
 * StaffPlayOptions that takes the six values, the mask and a marker argument. The constructor is
 * looked up once and kept in constructorRef for later reads, and toJson always writes all six keys
 * from the object's fields.
 */
package com.renvodor.playscore.model.database;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentConfig_StaffPlayOptionsJsonAdapter extends JsonAdapter<DocumentConfig.StaffPlayOptions> {
  private final JsonReader.Options options;

  private final JsonAdapter<Integer> intAdapter;

  private final JsonAdapter<Float> floatAdapter;

  private final JsonAdapter<String> stringAdapter;

  /**
   * Filled on the first fromJson call. It is volatile so other threads see the stored Constructor,
   * and concurrent first calls at worst repeat the same lookup.
   */
  private volatile Constructor<DocumentConfig.StaffPlayOptions> constructorRef;

  public DocumentConfig_StaffPlayOptionsJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    JsonReader.Options options = JsonReader.Options.of("staffIndex", "midiPreset",
                          "transpose", "staffLowerVoiceVolume", "staffVolume",
                          "soundFont");
    Intrinsics.checkNotNullExpressionValue(options, "of(\"staffIndex\", \"midiPreset\",\n      \"transpose\", \"staffLowerVoiceVolume\", \"staffVolume\", \"soundFont\")");
    this.options = options;
    JsonAdapter<Integer> intAdapter = moshi.adapter(int.class, EmptySet.INSTANCE, "staffIndex");
    Intrinsics.checkNotNullExpressionValue(intAdapter, "moshi.adapter(Int::class.java, emptySet(),\n      \"staffIndex\")");
    this.intAdapter = intAdapter;
    // One float adapter serves both volume fields, while the int adapter serves staffIndex,
    // midiPreset and transpose.
    JsonAdapter<Float> floatAdapter = moshi.adapter(float.class, EmptySet.INSTANCE, "staffLowerVoiceVolume");
    Intrinsics.checkNotNullExpressionValue(floatAdapter, "moshi.adapter(Float::class.java, emptySet(),\n      \"staffLowerVoiceVolume\")");
    this.floatAdapter = floatAdapter;
    JsonAdapter<String> stringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "soundFont");
    Intrinsics.checkNotNullExpressionValue(stringAdapter, "moshi.adapter(String::class.java, emptySet(),\n      \"soundFont\")");
    this.stringAdapter = stringAdapter;
  }

  @Override
  public DocumentConfig.StaffPlayOptions fromJson(JsonReader reader) {
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      // Every local passed to the constructor starts with a value: 0, 0.0F or, for soundFont,
      // null. transpose and staffLowerVoiceVolume reuse the first two objects.
      Integer midiPreset = Integer.valueOf(0);
      Float staffVolume = Float.valueOf(0.0F);
      reader.beginObject();
      // Each bit still set marks a parameter for which the constructor uses its default value.
      int mask0 = -1;
      Integer staffIndex = null;
      String soundFont = null;
      Integer transpose = midiPreset;
      Float staffLowerVoiceVolume = staffVolume;
      while (reader.hasNext()) {
        switch (reader.selectName(this.options)) {
          default:
            continue;
          case -1:
            reader.skipName();
            reader.skipValue();
            continue;
          case 0:
            staffIndex = this.intAdapter.fromJson(reader);
            if (staffIndex == null) {
              throw Util.unexpectedNull("staffIndex", "staffIndex", reader);
            }
            continue;
          case 1:
            midiPreset = this.intAdapter.fromJson(reader);
            if (midiPreset == null) {
              throw Util.unexpectedNull("midiPreset", "midiPreset", reader);
            }
            // Bits follow parameter position: midiPreset 2, transpose 4, staffLowerVoiceVolume 8,
            // staffVolume 0x10 and soundFont 0x20. staffIndex clears no bit because it is required
            // and is checked after the loop. With only staffIndex and transpose present, mask0
            // ends as -1 & ~4 = -5.
            mask0 &= ~2;
            continue;
          case 2:
            transpose = this.intAdapter.fromJson(reader);
            if (transpose == null) {
              throw Util.unexpectedNull("transpose", "transpose", reader);
            }
            mask0 &= ~4;
            continue;
          case 3:
            staffLowerVoiceVolume = this.floatAdapter.fromJson(reader);
            if (staffLowerVoiceVolume == null) {
              throw Util.unexpectedNull("staffLowerVoiceVolume", "staffLowerVoiceVolume", reader);
            }
            mask0 &= ~8;
            continue;
          case 4:
            staffVolume = this.floatAdapter.fromJson(reader);
            if (staffVolume == null) {
              throw Util.unexpectedNull("staffVolume", "staffVolume", reader);
            }
            mask0 &= ~0x10;
            continue;
          case 5:
            // soundFont (index 5) is handled after the switch, and a JSON null there throws just
            // as it does for the other keys.
            break;
        }
        soundFont = this.stringAdapter.fromJson(reader);
        if (soundFont == null) {
          throw Util.unexpectedNull("soundFont", "soundFont", reader);
        }
        mask0 &= ~0x20;
      }
      reader.endObject();
      Constructor<DocumentConfig.StaffPlayOptions> constructor = this.constructorRef;
      if (constructor == null) {
        // The parameter list is the six field types, then an int for the mask, then the marker
        // class Moshi uses for Kotlin default-argument constructors.
        constructor = DocumentConfig.StaffPlayOptions.class.getDeclaredConstructor(new Class[] { int.class, int.class,
              int.class, float.class, float.class, String.class, int.class,
              Util.DEFAULT_CONSTRUCTOR_MARKER });
        this.constructorRef = constructor;
        Intrinsics.checkNotNullExpressionValue(constructor, "DocumentConfig.StaffPlayOptions::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,\n        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Float::class.javaPrimitiveType,\n        Float::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,\n        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }");
      }
      Integer integer1 = staffIndex;
      // Only staffIndex is checked for absence here; the other fields are covered by the mask.
      if (integer1 == null)
        throw Util.missingProperty("staffIndex", "staffIndex", reader);
      // The final null fills the marker parameter, and mask0 tells the constructor which of the
      // preceding arguments to replace with its defaults.
      return constructor.newInstance(new Object[] { Integer.valueOf(integer1.intValue()), midiPreset, transpose, staffLowerVoiceVolume, staffVolume, soundFont, Integer.valueOf(mask0), null });
    } catch (Throwable thrown) {
      // Checked exceptions leave through sneakyThrow, because this override declares none. These
      // include exceptions from reading and from the reflective lookup or call, with
      // InvocationTargetException passed on as it is.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void toJson(JsonWriter writer, DocumentConfig.StaffPlayOptions value) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.");
    // Default values are not left out on output: every field is written, so a read followed by a
    // write yields all six keys.
    writer.beginObject();
    writer.name("staffIndex");
    this.intAdapter.toJson(writer, Integer.valueOf(value.staffIndex));
    writer.name("midiPreset");
    this.intAdapter.toJson(writer, Integer.valueOf(value.midiPreset));
    writer.name("transpose");
    this.intAdapter.toJson(writer, Integer.valueOf(value.transpose));
    writer.name("staffLowerVoiceVolume");
    this.floatAdapter.toJson(writer, Float.valueOf(value.staffLowerVoiceVolume));
    writer.name("staffVolume");
    this.floatAdapter.toJson(writer, Float.valueOf(value.staffVolume));
    writer.name("soundFont");
    this.stringAdapter.toJson(writer, value.soundFont);
    writer.endObject();
  }

  @Override
  public String toString() {
    // 53 is the exact length of the result: 21 for the prefix, 31 for the class name and 1 for the
    // parenthesis.
    StringBuilder stringBuilder = new StringBuilder(53);
    stringBuilder.append("GeneratedJsonAdapter(").append("DocumentConfig.StaffPlayOptions").append(')');
    String str = stringBuilder.toString();
    Intrinsics.checkNotNullExpressionValue(str, "StringBuilder(capacity).\u2026builderAction).toString()");
    return str;
  }

  // Rethrows any throwable, checked ones included, without wrapping it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
