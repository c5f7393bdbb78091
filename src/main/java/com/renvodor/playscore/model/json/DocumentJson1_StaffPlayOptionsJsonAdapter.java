/*
 * Converts DocumentJson1.StaffPlayOptions to and from a JSON object with six keys. staffIndex,
 * midiPreset, transpose and staffVolume must be present. staffLowerVoiceVolume and soundFont may
 * be left out; fromJson records which ones appeared by clearing bits in an int mask. It then
 * builds the object through a reflective constructor that takes the six values, the mask and a
 * marker argument. A set bit tells that constructor to use the class's default for that property.
 * The constructor lookup is cached in a volatile field shared across calls, and toJson always
 * writes all six keys.
 */
package com.renvodor.playscore.model.json;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentJson1_StaffPlayOptionsJsonAdapter
    extends JsonAdapter<DocumentJson1.StaffPlayOptions> {

  private final JsonReader.Options options;

  /**
   * Shared by staffIndex, midiPreset and transpose, which are all primitive ints.
   */
  private final JsonAdapter<Integer> intAdapter;

  /**
   * Shared by staffLowerVoiceVolume and staffVolume.
   */
  private final JsonAdapter<Float> floatAdapter;

  private final JsonAdapter<String> stringAdapter;

  /**
   * Filled on first use by fromJson. It is volatile so other threads see the cached reference; a
   * race only repeats the lookup of the same constructor.
   */
  private volatile Constructor<DocumentJson1.StaffPlayOptions> constructorRef;

  public DocumentJson1_StaffPlayOptionsJsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi, "moshi");
    // The switch cases 0 to 5 in fromJson follow this order, so staffLowerVoiceVolume is case 3
    // and soundFont is case 5.
    JsonReader.Options of = JsonReader.Options.of("staffIndex", "midiPreset",
                                                  "transpose", "staffLowerVoiceVolume",
                                                  "staffVolume", "soundFont");
    Intrinsics.checkNotNullExpressionValue(of, "of(\"staffIndex\", \"midiPreset\",\n      \"transpose\", \"staffLowerVoiceVolume\", \"staffVolume\", \"soundFont\")");
    options = of;
    JsonAdapter<Integer> adapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "staffIndex");
    Intrinsics.checkNotNullExpressionValue(adapter, "moshi.adapter(Int::class.java, emptySet(),\n      \"staffIndex\")");
    intAdapter = adapter;
    JsonAdapter<Float> adapter2 = moshi.adapter(Float.TYPE, EmptySet.INSTANCE,
                                                "staffLowerVoiceVolume");
    Intrinsics.checkNotNullExpressionValue(adapter2, "moshi.adapter(Float::class.java, emptySet(),\n      \"staffLowerVoiceVolume\")");
    floatAdapter = adapter2;
    JsonAdapter<String> adapter3 = moshi.adapter(String.class, EmptySet.INSTANCE, "soundFont");
    Intrinsics.checkNotNullExpressionValue(adapter3, "moshi.adapter(String::class.java, emptySet(),\n      \"soundFont\")");
    stringAdapter = adapter3;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(52);
    sb.append("GeneratedJsonAdapter(");
    sb.append("DocumentJson1.StaffPlayOptions");
    sb.append(')');

    String toString = sb.toString();
    Intrinsics.checkNotNullExpressionValue(toString, "StringBuilder(capacity).\u2026builderAction).toString()");
    return toString;
  }

  @Override
  public DocumentJson1.StaffPlayOptions fromJson(JsonReader reader) {
    // Everything is wrapped so that checked exceptions from the reader and from reflective lookup
    // or invocation can leave this method unchanged, even though it declares none.
    try {
      Intrinsics.checkNotNullParameter(reader, "reader");
      reader.beginObject();
      Integer num = null;
      Integer num2 = null;
      Integer num3 = null;
      float f = 0.0f;
      Float f2 = null;
      String str = null;
      // The mask starts at -1, with every bit set, and bit n refers to constructor parameter n.
      // With both optional keys present it goes from -1 to -9 and then to -41, clearing bits 3 and
      // 5. With neither present it stays at -1, so both defaults apply.
      int i = -1;
      while (reader.hasNext()) {
        switch (reader.selectName(options)) {
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          case 0:
            num = intAdapter.fromJson(reader);
            if (num == null) {
              JsonDataException unexpectedNull = Util.unexpectedNull("staffIndex", "staffIndex", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull, "unexpectedNull(\"staffIndex\",\n            \"staffIndex\", reader)");
              throw unexpectedNull;
            }
            break;
          case 1:
            num2 = intAdapter.fromJson(reader);
            if (num2 == null) {
              JsonDataException unexpectedNull2 = Util.unexpectedNull("midiPreset", "midiPreset", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull2, "unexpectedNull(\"midiPreset\",\n            \"midiPreset\", reader)");
              throw unexpectedNull2;
            }
            break;
          case 2:
            num3 = intAdapter.fromJson(reader);
            if (num3 == null) {
              JsonDataException unexpectedNull3 = Util.unexpectedNull("transpose", "transpose", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull3, "unexpectedNull(\"transpose\",\n            \"transpose\", reader)");
              throw unexpectedNull3;
            }
            break;
          case 3:
            Float fromJson = floatAdapter.fromJson(reader);
            if (fromJson != null) {
              f = fromJson.floatValue();
              // Clears bit 3 (value 8), the position of staffLowerVoiceVolume, so the constructor
              // keeps the value read here instead of its default.
              i &= -9;
              break;
            } else {
              // Although the key is optional, an explicit JSON null is still rejected rather than
              // treated as absent.
              JsonDataException unexpectedNull4 = Util.unexpectedNull("staffLowerVoiceVolume", "staffLowerVoiceVolume",
                                                                      reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull4, "unexpectedNull(\"staffLowerVoiceVolume\", \"staffLowerVoiceVolume\", reader)");
              throw unexpectedNull4;
            }
          case 4:
            f2 = floatAdapter.fromJson(reader);
            if (f2 == null) {
              JsonDataException unexpectedNull5 = Util.unexpectedNull("staffVolume", "staffVolume", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull5, "unexpectedNull(\"staffVolume\",\n            \"staffVolume\", reader)");
              throw unexpectedNull5;
            }
            break;
          case 5:
            str = stringAdapter.fromJson(reader);
            if (str == null) {
              JsonDataException unexpectedNull6 = Util.unexpectedNull("soundFont", "soundFont", reader);
              Intrinsics.checkNotNullExpressionValue(unexpectedNull6, "unexpectedNull(\"soundFont\",\n              \"soundFont\", reader)");
              throw unexpectedNull6;
            }
            // Clears bit 5 (value 32) for soundFont. If the key never appears, str stays null and
            // bit 5 stays set, so the constructor supplies its own value.
            i &= -33;
            break;
        }
      }

      reader.endObject();
      // The volatile field is read once into a local, so the null check and the later use see the
      // same reference.
      Constructor<DocumentJson1.StaffPlayOptions> constructor = constructorRef;
      if (constructor == null) {
        // The parameter types must match the target constructor exactly: six property types, the
        // int mask and the marker type. Any mismatch throws NoSuchMethodException, which leaves
        // through the catch. This lookup runs before the required-key checks below, so it happens
        // even when the input is then rejected.
        constructor = DocumentJson1.StaffPlayOptions.class.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, Float.TYPE,
                                                                                  Float.TYPE, String.class, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER);
        constructorRef = constructor;
        Intrinsics.checkNotNullExpressionValue(constructor, "DocumentJson1.StaffPlayOptions::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,\n        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Float::class.javaPrimitiveType,\n        Float::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,\n        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }");
      }

      // Eight slots: the six property values in constructor order, then the mask and then the
      // marker.
      Object[] args = new Object[8];
      // Required keys are checked in constructor order, so when staffIndex and transpose are both
      // absent only staffIndex is reported.
      if (num == null) {
        JsonDataException missingProperty = Util.missingProperty("staffIndex", "staffIndex", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty, "missingProperty(\"staffIndex\", \"staffIndex\", reader)");
        throw missingProperty;
      }
      args[0] = Integer.valueOf(num.intValue());
      if (num2 == null) {
        JsonDataException missingProperty2 = Util.missingProperty("midiPreset", "midiPreset", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty2, "missingProperty(\"midiPreset\", \"midiPreset\", reader)");
        throw missingProperty2;
      }
      args[1] = Integer.valueOf(num2.intValue());
      if (num3 == null) {
        JsonDataException missingProperty3 = Util.missingProperty("transpose", "transpose", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty3, "missingProperty(\"transpose\", \"transpose\", reader)");
        throw missingProperty3;
      }
      args[2] = Integer.valueOf(num3.intValue());
      // Passed whether or not the key appeared; bit 3 of the mask decides whether the constructor
      // uses it.
      args[3] = Float.valueOf(f);
      if (f2 == null) {
        JsonDataException missingProperty4 = Util.missingProperty("staffVolume", "staffVolume", reader);
        Intrinsics.checkNotNullExpressionValue(missingProperty4, "missingProperty(\"staffVolume\", \"staffVolume\", reader)");
        throw missingProperty4;
      }
      args[4] = Float.valueOf(f2.floatValue());
      args[5] = str;
      // With only soundFont present this is -33, so bit 3 remains set and staffLowerVoiceVolume
      // takes its default.
      args[6] = Integer.valueOf(i);
      // The marker parameter only needs a slot in the argument list, so it receives null.
      args[7] = null;
      // An exception thrown inside the constructor arrives wrapped in InvocationTargetException,
      // which the catch below rethrows as is.
      Object newInstance = constructor.newInstance(args);
      Intrinsics.checkNotNullExpressionValue(newInstance, "localConstructor.newInstance(\n        staffIndex ?: throw Util.missingProperty(\"staffIndex\", \"staffIndex\", reader),\n        midiPreset ?: throw Util.missingProperty(\"midiPreset\", \"midiPreset\", reader),\n        transpose ?: throw Util.missingProperty(\"transpose\", \"transpose\", reader),\n        staffLowerVoiceVolume,\n        staffVolume ?: throw Util.missingProperty(\"staffVolume\", \"staffVolume\", reader),\n        soundFont,\n        mask0,\n        null\n    )");
      return (DocumentJson1.StaffPlayOptions) newInstance;
    } catch (Throwable throwable) {
      // rethrow never returns normally; the throw keyword lets Java treat this branch as ending
      // the method.
      throw rethrow(throwable);
    }
  }

  @Override
  public void toJson(JsonWriter writer, DocumentJson1.StaffPlayOptions staffPlayOptions) throws IOException {
    Intrinsics.checkNotNullParameter(writer, "writer");
    // Rejects a null value; writing null requires wrapping this adapter with nullSafe.
    Objects.requireNonNull(staffPlayOptions, "value was null! Wrap in .nullSafe() to write nullable values.");
    writer.beginObject();
    writer.name("staffIndex");

    intAdapter.toJson(writer, Integer.valueOf(staffPlayOptions.getStaffIndex()));
    writer.name("midiPreset");
    intAdapter.toJson(writer, Integer.valueOf(staffPlayOptions.getMidiPreset()));

    writer.name("transpose");
    intAdapter.toJson(writer, Integer.valueOf(staffPlayOptions.getTranspose()));

    // Optional properties are written too, so output always has all six keys even when the input
    // that produced the object left some out.
    writer.name("staffLowerVoiceVolume");
    floatAdapter.toJson(writer, Float.valueOf(staffPlayOptions.getStaffLowerVoiceVolume()));

    writer.name("staffVolume");
    floatAdapter.toJson(writer, Float.valueOf(staffPlayOptions.getStaffVolume()));

    writer.name("soundFont");
    stringAdapter.toJson(writer, staffPlayOptions.getSoundFont());

    writer.endObject();
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T appears only in the throws clause, so Java infers RuntimeException for it at the call site
    // and the caller needs no throws declaration. The cast is erased, so the original throwable
    // propagates unchanged.
    throw (T) thrown;
  }
}
