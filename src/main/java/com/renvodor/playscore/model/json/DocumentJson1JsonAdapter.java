/*
 * Reads and writes the version-1 document as a JSON object with eighteen named properties. The
 * constructor resolves one Moshi adapter per property type once, and fromJson and toJson delegate
 * each property's value to those adapters. fromJson collects values into locals while scanning
 * keys, checks required ones after the object ends, then builds the instance reflectively through
 * a constructor that takes a bitmask of defaulted parameters, cached in constructorRef after first
 * use. toJson writes every property in a fixed order, whichever were present when the document was
 * read.
 */
package com.renvodor.playscore.model.json;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.json.DocumentJson1.Page;
import com.renvodor.playscore.model.json.DocumentJson1.PdfInfo;
import com.renvodor.playscore.model.json.DocumentJson1.PlayOptions;
import com.renvodor.playscore.model.json.DocumentJson1.ReadScoreFlags;
import com.renvodor.playscore.model.json.DocumentJson1.ReadScoreInfo;
import com.renvodor.playscore.model.json.DocumentJson1.SourceInfo;
import com.renvodor.playscore.model.json.DocumentJson1.StaffPlayOptions;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

public final class DocumentJson1JsonAdapter extends JsonAdapter<DocumentJson1> {
  /**
   * Name table for selectName; each name's position in the list is both its case number in
   * fromJson and the index of its constructor argument.
   */
  private final JsonReader.Options options;
  
  private final JsonAdapter<VersionJson> versionJsonAdapter;
  
  /**
   * Primitive boolean adapter shared by writeable, possibleCrashDuringProcessing,
   * autoDetectTransposingInstruments and multiVoiceStaves, each of which rejects an explicit JSON
   * null in fromJson.
   */
  private final JsonAdapter<Boolean> booleanAdapter;
  
  private final JsonAdapter<Date> dateAdapter;
  
  private final JsonAdapter<MetadataJson> metadataJsonAdapter;
  
  private final JsonAdapter<List<Page>> listOfPageAdapter;
  
  private final JsonAdapter<PdfInfo> nullablePdfInfoAdapter;
  
  private final JsonAdapter<String> nullableStringAdapter;
  
  /**
   * Primitive int adapter, used only for userTempo; nullableIntAdapter is the boxed variant shared
   * by processResult and lastPageProcessed, both of which may be null.
   */
  private final JsonAdapter<Integer> intAdapter;
  
  private final JsonAdapter<ReadScoreFlags> nullableReadScoreFlagsAdapter;
  
  private final JsonAdapter<ReadScoreInfo> nullableReadScoreInfoAdapter;
  
  private final JsonAdapter<Integer> nullableIntAdapter;
  
  private final JsonAdapter<List<StaffPlayOptions>> nullableListOfStaffPlayOptionsAdapter;
  
  private final JsonAdapter<PlayOptions> nullablePlayOptionsAdapter;
  
  private final JsonAdapter<SourceInfo> nullableSourceInfoAdapter;
  
  /**
   * Lazily resolved defaults-aware constructor; volatile so a value stored by one thread is seen
   * by others. Concurrent first calls may each look it up, and each stores an equivalent
   * constructor.
   */
  private volatile Constructor<DocumentJson1> constructorRef;
  
  /**
   * All adapters are resolved here, once per adapter instance, so reads and writes do no type
   * lookup; if Moshi cannot supply any of them, construction fails.
   */
  public DocumentJson1JsonAdapter(Moshi moshi) {
    Intrinsics.checkNotNullParameter(moshi,"moshi");
    // This order fixes the case numbers in fromJson; inserting or reordering a name requires
    // renumbering the switch, the mask constants and the constructor arguments together.
    JsonReader.Options names = JsonReader.Options.of("version","writeable","date","metadata","pages","pdf","userTitle","userTempo","readScoreFlags","readScoreInfo","processResult","staffPlayOptions","playOptions","possibleCrashDuringProcessing","lastPageProcessed","autoDetectTransposingInstruments","multiVoiceStaves","sourceInfo");
    Intrinsics.checkNotNullExpressionValue(names,"of(\"version\", \"writeable\", \"date\",\n      \"metadata\", \"pages\", \"pdf\", \"userTitle\", \"userTempo\", \"readScoreFlags\", \"readScoreInfo\",\n      \"processResult\", \"staffPlayOptions\", \"playOptions\", \"possibleCrashDuringProcessing\",\n      \"lastPageProcessed\", \"autoDetectTransposingInstruments\", \"multiVoiceStaves\", \"sourceInfo\")");
    this.options = names;
    // The third argument is the field name Moshi reports if lookup fails; the empty set means no
    // qualifier annotations are applied.
    JsonAdapter<VersionJson> versionJsonAdapter = moshi.adapter(VersionJson.class, EmptySet.INSTANCE, "version");
    Intrinsics.checkNotNullExpressionValue(versionJsonAdapter,"moshi.adapter(VersionJson::class.java,\n      emptySet(), \"version\")");
    this.versionJsonAdapter = versionJsonAdapter;
    JsonAdapter<Boolean> booleanAdapter = moshi.adapter(Boolean.TYPE, EmptySet.INSTANCE, "writeable");
    Intrinsics.checkNotNullExpressionValue(booleanAdapter,"moshi.adapter(Boolean::class.java, emptySet(),\n      \"writeable\")");
    this.booleanAdapter = booleanAdapter;
    JsonAdapter<Date> dateAdapter = moshi.adapter(Date.class, EmptySet.INSTANCE, "date");
    Intrinsics.checkNotNullExpressionValue(dateAdapter,"moshi.adapter(Date::class.java, emptySet(), \"date\")");
    this.dateAdapter = dateAdapter;
    JsonAdapter<MetadataJson> metadataJsonAdapter = moshi.adapter(MetadataJson.class, EmptySet.INSTANCE, "metadata");
    Intrinsics.checkNotNullExpressionValue(metadataJsonAdapter,"moshi.adapter(MetadataJson::class.java, emptySet(), \"metadata\")");
    this.metadataJsonAdapter = metadataJsonAdapter;
    // The requested type is built from List and Page, so one adapter decodes and encodes the whole
    // pages array.
    JsonAdapter<List<Page>> listOfPageAdapter = moshi.adapter(FeatureModelKt.newParameterizedType(List.class, Page.class),
                EmptySet.INSTANCE, "pages");
    Intrinsics.checkNotNullExpressionValue(listOfPageAdapter,"moshi.adapter(Types.newParameterizedType(List::class.java, DocumentJson1.Page::class.java),\n      emptySet(), \"pages\")");
    this.listOfPageAdapter = listOfPageAdapter;
    JsonAdapter<PdfInfo> nullablePdfInfoAdapter = moshi.adapter(PdfInfo.class, EmptySet.INSTANCE, "pdf");
    Intrinsics.checkNotNullExpressionValue(nullablePdfInfoAdapter,"moshi.adapter(DocumentJson1.PdfInfo::class.java, emptySet(), \"pdf\")");
    this.nullablePdfInfoAdapter = nullablePdfInfoAdapter;
    JsonAdapter<String> nullableStringAdapter = moshi.adapter(String.class, EmptySet.INSTANCE, "userTitle");
    Intrinsics.checkNotNullExpressionValue(nullableStringAdapter,"moshi.adapter(String::class.java,\n      emptySet(), \"userTitle\")");
    this.nullableStringAdapter = nullableStringAdapter;
    JsonAdapter<Integer> intAdapter = moshi.adapter(Integer.TYPE, EmptySet.INSTANCE, "userTempo");
    Intrinsics.checkNotNullExpressionValue(intAdapter,"moshi.adapter(Int::class.java, emptySet(), \"userTempo\")");
    this.intAdapter = intAdapter;
    JsonAdapter<ReadScoreFlags> nullableReadScoreFlagsAdapter = moshi.adapter(ReadScoreFlags.class, EmptySet.INSTANCE, "readScoreFlags");
    Intrinsics.checkNotNullExpressionValue(nullableReadScoreFlagsAdapter,"moshi.adapter(DocumentJson1.ReadScoreFlags::class.java, emptySet(), \"readScoreFlags\")");
    this.nullableReadScoreFlagsAdapter = nullableReadScoreFlagsAdapter;
    JsonAdapter<ReadScoreInfo> nullableReadScoreInfoAdapter = moshi.adapter(ReadScoreInfo.class, EmptySet.INSTANCE, "readScoreInfo");
    Intrinsics.checkNotNullExpressionValue(nullableReadScoreInfoAdapter,"moshi.adapter(DocumentJson1.ReadScoreInfo::class.java, emptySet(), \"readScoreInfo\")");
    this.nullableReadScoreInfoAdapter = nullableReadScoreInfoAdapter;
    // The boxed Integer adapter returns null for a JSON null, which is why processResult and
    // lastPageProcessed use it instead of intAdapter.
    JsonAdapter<Integer> nullableIntAdapter = moshi.adapter(Integer.class, EmptySet.INSTANCE, "processResult");
    Intrinsics.checkNotNullExpressionValue(nullableIntAdapter,"moshi.adapter(Int::class.javaObjectType,\n      emptySet(), \"processResult\")");
    this.nullableIntAdapter = nullableIntAdapter;
    // Same list construction as pages, but staffPlayOptions accepts null while pages is required.
    JsonAdapter<List<StaffPlayOptions>> nullableListOfStaffPlayOptionsAdapter = moshi.adapter(FeatureModelKt.newParameterizedType(List.class, StaffPlayOptions.class),
                EmptySet.INSTANCE, "staffPlayOptions");
    Intrinsics.checkNotNullExpressionValue(nullableListOfStaffPlayOptionsAdapter,"moshi.adapter(Types.newParameterizedType(List::class.java,\n      DocumentJson1.StaffPlayOptions::class.java), emptySet(), \"staffPlayOptions\")");
    this.nullableListOfStaffPlayOptionsAdapter = nullableListOfStaffPlayOptionsAdapter;
    JsonAdapter<PlayOptions> nullablePlayOptionsAdapter = moshi.adapter(PlayOptions.class, EmptySet.INSTANCE, "playOptions");
    Intrinsics.checkNotNullExpressionValue(nullablePlayOptionsAdapter,"moshi.adapter(DocumentJson1.PlayOptions::class.java, emptySet(), \"playOptions\")");
    this.nullablePlayOptionsAdapter = nullablePlayOptionsAdapter;
    JsonAdapter<SourceInfo> nullableSourceInfoAdapter = moshi.adapter(SourceInfo.class, EmptySet.INSTANCE, "sourceInfo");
    Intrinsics.checkNotNullExpressionValue(nullableSourceInfoAdapter,"moshi.adapter(DocumentJson1.SourceInfo::class.java, emptySet(), \"sourceInfo\")");
    this.nullableSourceInfoAdapter = nullableSourceInfoAdapter;
  }
  
  @Override
	public DocumentJson1 fromJson(JsonReader reader) {
    // The whole body is wrapped so reflection's checked exceptions and the JsonDataExceptions pass
    // through rethrow unchanged.
    try {
      Intrinsics.checkNotNullParameter(reader,"reader");
      // Pre-set to false, but when the key is absent bit 13 of mask0 stays set and the constructor
      // uses its own default, so this value then serves only to fill the slot.
      Boolean possibleCrashDuringProcessing = Boolean.FALSE;
      // These two have no default bit; if their keys are missing they stay null and decoding fails
      // after the object ends.
      Boolean autoDetectTransposingInstruments = null;
      Boolean multiVoiceStaves = null;

      reader.beginObject();
      // Each cleared bit marks a parameter with a default value that was read from the JSON.
      int mask0 = -1;
      VersionJson version = null;
      Boolean writeable = null;
      Date date = null;
      MetadataJson metadata = null;
      List<Page> pages = null;
      PdfInfo pdf = null;
      String userTitle = null;
      Integer userTempo = null;
      ReadScoreFlags readScoreFlags = null;
      ReadScoreInfo readScoreInfo = null;
      Integer processResult = null;
      List<StaffPlayOptions> staffPlayOptions = null;
      PlayOptions playOptions = null;
      Integer lastPageProcessed = null;
      SourceInfo sourceInfo = null;
      // Keys may come in any order; a key appearing twice overwrites the earlier value and clears
      // its bit again.
      while (reader.hasNext()) {
        switch (reader.selectName(this.options)) {
          // Names not in options give -1; the value is skipped whole, nested objects included, so
          // unknown keys do not fail decoding.
          case -1:
            reader.skipName();
            reader.skipValue();
            break;
          case 0:
            version = this.versionJsonAdapter.fromJson(reader);
            // A JSON null for version is rejected here, whereas an absent key leaves the local
            // null with bit 0 set, so the constructor supplies its default.
            if (version == null) {
              JsonDataException u = Util.unexpectedNull("version", "version", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"version\",\n              \"version\", reader)");
              throw u;
            } 
            // 0xFFFFFFFE is ~1, clearing bit 0 for constructor parameter 0.
            mask0 &= 0xFFFFFFFE;
            break;
          case 1:
            // Present-but-null is reported here as unexpectedNull; an absent key is reported as
            // missingProperty after endObject, so the two cases give different messages.
            writeable = this.booleanAdapter.fromJson(reader);
            if (writeable == null) {
              JsonDataException u = Util.unexpectedNull("writeable", "writeable", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"writeable\",\n            \"writeable\", reader)");
              throw u;
            } 
            break;
          case 2:
            date = this.dateAdapter.fromJson(reader);
            if (date == null) {
              JsonDataException u = Util.unexpectedNull("date", "date", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"date\", \"date\",\n            reader)");
              throw u;
            } 
            break;
          case 3:
            metadata = this.metadataJsonAdapter.fromJson(reader);
            if (metadata == null) {
              JsonDataException u = Util.unexpectedNull("metadata", "metadata", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"metadata\", \"metadata\", reader)");
              throw u;
            } 
            break;
          case 4:
            pages = this.listOfPageAdapter.fromJson(reader);
            if (pages == null) {
              JsonDataException u = Util.unexpectedNull("pages", "pages", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"pages\",\n            \"pages\", reader)");
              throw u;
            } 
            break;
          case 5:
            // Nullable properties keep whatever the adapter returns, null included, and need no
            // check or mask bit.
            pdf = this.nullablePdfInfoAdapter.fromJson(reader);
            break;
          case 6:
            userTitle = this.nullableStringAdapter.fromJson(reader);
            break;
          case 7:
            // userTempo is required, so it is checked for null here and for absence later.
            userTempo = this.intAdapter.fromJson(reader);
            if (userTempo == null) {
              JsonDataException u = Util.unexpectedNull("userTempo", "userTempo", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"userTempo\",\n            \"userTempo\", reader)");
              throw u;
            } 
            break;
          case 8:
            readScoreFlags = this.nullableReadScoreFlagsAdapter.fromJson(reader);
            break;
          case 9:
            readScoreInfo = this.nullableReadScoreInfoAdapter.fromJson(reader);
            break;
          case 10:
            processResult = this.nullableIntAdapter.fromJson(reader);
            break;
          case 11:
            staffPlayOptions = this.nullableListOfStaffPlayOptionsAdapter.fromJson(reader);
            break;
          case 12:
            playOptions = this.nullablePlayOptionsAdapter.fromJson(reader);
            break;
          case 13:
            possibleCrashDuringProcessing = this.booleanAdapter.fromJson(reader);
            if (possibleCrashDuringProcessing == null) {
              JsonDataException u = Util.unexpectedNull("possibleCrashDuringProcessing",
                            "possibleCrashDuringProcessing", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"possibleCrashDuringProcessing\",\n              \"possibleCrashDuringProcessing\", reader)");
              throw u;
            } 
            // 0xFFFFDFFF is ~0x2000, clearing bit 13 to match this property's constructor index.
            mask0 &= 0xFFFFDFFF;
            break;
          case 14:
            // lastPageProcessed accepts null yet still clears its bit, so an explicit null
            // overrides the constructor's default while an absent key keeps it.
            lastPageProcessed = this.nullableIntAdapter.fromJson(reader);
            // 0xFFFFBFFF is ~0x4000, clearing bit 14.
            mask0 &= 0xFFFFBFFF;
            break;
          case 15:
            autoDetectTransposingInstruments = this.booleanAdapter.fromJson(reader);
            if (autoDetectTransposingInstruments == null) {
              JsonDataException u = Util.unexpectedNull("autoDetectTransposingInstruments",
                            "autoDetectTransposingInstruments", reader);
              Intrinsics.checkNotNullExpressionValue(u,
                            "unexpectedNull(\"autoDetectTransposingInstruments\",\n            \"autoDetectTransposingInstruments\", reader)");
              throw u;
            } 
            break;
          case 16:
            multiVoiceStaves = this.booleanAdapter.fromJson(reader);
            if (multiVoiceStaves == null) {
              JsonDataException u = Util.unexpectedNull("multiVoiceStaves", "multiVoiceStaves", reader);
              Intrinsics.checkNotNullExpressionValue(u,"unexpectedNull(\"multiVoiceStaves\", \"multiVoiceStaves\", reader)");
              throw u;
            } 
            break;
          case 17:
            sourceInfo = this.nullableSourceInfoAdapter.fromJson(reader);
            break;
        } 
      } 
      // The object is fully consumed before the required-property checks, so a missing property is
      // reported only after reading all keys.
      reader.endObject();
      // Copying the volatile field into a local reads the cache once per call.
      Constructor<DocumentJson1> localConstructor = this.constructorRef;
      if (localConstructor == null) {
        // Parameter types are the eighteen properties in options order, then the int mask and
        // Moshi's marker class selecting the defaults-aware constructor; any type mismatch makes
        // getDeclaredConstructor throw NoSuchMethodException, which passes through rethrow.
        localConstructor = (Constructor)DocumentJson1.class.getDeclaredConstructor(new Class[] { VersionJson.class,Boolean.TYPE,Date.class,MetadataJson.class,
                List.class,PdfInfo.class,String.class,Integer.TYPE,ReadScoreFlags.class,
                ReadScoreInfo.class,Integer.class,List.class,PlayOptions.class,Boolean.TYPE,
                Integer.class,Boolean.TYPE,Boolean.TYPE,SourceInfo.class,
                Integer.TYPE,Util.DEFAULT_CONSTRUCTOR_MARKER });
        this.constructorRef = localConstructor;
        Intrinsics.checkNotNullExpressionValue(localConstructor,"DocumentJson1::class.java.getDeclaredConstructor(VersionJson::class.java,\n        Boolean::class.javaPrimitiveType, Date::class.java, MetadataJson::class.java,\n        List::class.java, DocumentJson1.PdfInfo::class.java, String::class.java,\n        Int::class.javaPrimitiveType, DocumentJson1.ReadScoreFlags::class.java,\n        DocumentJson1.ReadScoreInfo::class.java, Int::class.javaObjectType, List::class.java,\n        DocumentJson1.PlayOptions::class.java, Boolean::class.javaPrimitiveType,\n        Int::class.javaObjectType, Boolean::class.javaPrimitiveType,\n        Boolean::class.javaPrimitiveType, DocumentJson1.SourceInfo::class.java,\n        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =\n        it }");
      } 
      // Indices 0 to 17 hold the properties, 18 the mask and 19 the marker argument, which is
      // null.
      Object[] arrayOfObject = new Object[20];
      // Passed unchecked: when absent it is null and bit 0 tells the constructor to ignore it.
      arrayOfObject[0] = version;
      Boolean bool1 = writeable;
      // Required properties are checked in parameter order, so the first missing one is reported;
      // with both date and pages absent, the error names date.
      if (bool1 == null) {
        JsonDataException u = Util.missingProperty("writeable", "writeable", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"writeable\", \"writeable\", reader)");
        throw u;
      } 
      arrayOfObject[1] = Boolean.valueOf(bool1.booleanValue());
      Date date1 = date;
      if (date1 == null) {
        JsonDataException u = Util.missingProperty("date", "date", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"date\", \"date\", reader)");
        throw u;
      } 
      arrayOfObject[2] = date1;
      MetadataJson metadataJson = metadata;
      if (metadataJson == null) {
        JsonDataException u = Util.missingProperty("metadata", "metadata", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"metadata\", \"metadata\", reader)");
        throw u;
      } 
      arrayOfObject[3] = metadataJson;
      List<Page> list = pages;

      if (list == null) {
        JsonDataException u = Util.missingProperty("pages", "pages", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"pages\", \"pages\", reader)");
        throw u;
      } 
      arrayOfObject[4] = list;
      arrayOfObject[5] = pdf;
      arrayOfObject[6] = userTitle;
      Integer num = userTempo;
      if (num == null) {
        JsonDataException u = Util.missingProperty("userTempo", "userTempo", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"userTempo\", \"userTempo\", reader)");
        throw u;
      } 
      arrayOfObject[7] = Integer.valueOf(num.intValue());
      arrayOfObject[8] = readScoreFlags;
      arrayOfObject[9] = readScoreInfo;
      arrayOfObject[10] = processResult;
      arrayOfObject[11] = staffPlayOptions;
      arrayOfObject[12] = playOptions;
      arrayOfObject[13] = possibleCrashDuringProcessing;
      arrayOfObject[14] = lastPageProcessed;
      Boolean bool2 = autoDetectTransposingInstruments;
      if (bool2 == null) {
        JsonDataException u = Util.missingProperty("autoDetectTransposingInstruments",
                "autoDetectTransposingInstruments", reader);
        Intrinsics.checkNotNullExpressionValue(u,
                "missingProperty(\"autoDetectTransposingInstruments\",\n            \"autoDetectTransposingInstruments\", reader)");
        throw u;
      } 
      arrayOfObject[15] = Boolean.valueOf(bool2.booleanValue());
      Boolean bool = multiVoiceStaves;

      if (bool == null) {
        JsonDataException u = Util.missingProperty("multiVoiceStaves", "multiVoiceStaves", reader);
        Intrinsics.checkNotNullExpressionValue(u,"missingProperty(\"multiVoiceStaves\", \"multiVoiceStaves\",\n            reader)");
        throw u;
      } 
      arrayOfObject[16] = Boolean.valueOf(bool.booleanValue());
      arrayOfObject[17] = sourceInfo;
      // Example: JSON with lastPageProcessed but without version or possibleCrashDuringProcessing
      // gives mask0 = -1 & 0xFFFFBFFF = 0xFFFFBFFF, so bits 0 and 13 stay set and the constructor
      // uses defaults for those two while taking slot 14 as read.
      arrayOfObject[18] =  mask0;
      arrayOfObject[19] = null;
      // Exceptions thrown inside the constructor arrive wrapped in InvocationTargetException,
      // which the catch block rethrows as is.
      DocumentJson1 newInstance = localConstructor.newInstance(arrayOfObject);
      Intrinsics.checkNotNullExpressionValue(newInstance,"localConstructor.newInstance(\n        version,\n        writeable ?: throw Util.missingProperty(\"writeable\", \"writeable\", reader),\n        date ?: throw Util.missingProperty(\"date\", \"date\", reader),\n        metadata ?: throw Util.missingProperty(\"metadata\", \"metadata\", reader),\n        pages ?: throw Util.missingProperty(\"pages\", \"pages\", reader),\n        pdf,\n        userTitle,\n        userTempo ?: throw Util.missingProperty(\"userTempo\", \"userTempo\", reader),\n        readScoreFlags,\n        readScoreInfo,\n        processResult,\n        staffPlayOptions,\n        playOptions,\n        possibleCrashDuringProcessing,\n        lastPageProcessed,\n        autoDetectTransposingInstruments ?:\n            throw Util.missingProperty(\"autoDetectTransposingInstruments\",\n            \"autoDetectTransposingInstruments\", reader),\n        multiVoiceStaves ?: throw Util.missingProperty(\"multiVoiceStaves\", \"multiVoiceStaves\",\n            reader),\n        sourceInfo,\n        mask0,\n        null\n    )");
      return newInstance;
    } catch (Throwable thrown) {
      // rethrow never returns; the throw in front of it lets the compiler see that this path ends.
      throw rethrow(thrown);
    }
  }
  
  @Override
	public void toJson(JsonWriter writer, DocumentJson1 value_) throws java.io.IOException {
		Intrinsics.checkNotNullParameter(writer,"writer");
		// A null document fails here before anything is written; callers needing null output must
		// wrap the adapter with nullSafe.
		Objects.requireNonNull(value_, "value was null! Wrap in .nullSafe() to write nullable values.");
    // All eighteen names are written in options order; whether a name whose value is null appears
    // in the output depends on the writer's serializeNulls setting.
    writer.beginObject();
    writer.name("version");
    this.versionJsonAdapter.toJson(writer, value_.version);
    writer.name("writeable");
    // Primitive fields are boxed before being handed to the shared adapters, which work on
    // objects.
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.writeable));
    writer.name("date");
    this.dateAdapter.toJson(writer, value_.date);
    writer.name("metadata");
    this.metadataJsonAdapter.toJson(writer, value_.metadata);
    writer.name("pages");
    this.listOfPageAdapter.toJson(writer, value_.pages);
    writer.name("pdf");
    this.nullablePdfInfoAdapter.toJson(writer, value_.pdf);
    writer.name("userTitle");
    this.nullableStringAdapter.toJson(writer, value_.userTitle);
    writer.name("userTempo");
    this.intAdapter.toJson(writer, Integer.valueOf(value_.userTempo));
    writer.name("readScoreFlags");
    this.nullableReadScoreFlagsAdapter.toJson(writer, value_.readScoreFlags);
    writer.name("readScoreInfo");
    this.nullableReadScoreInfoAdapter.toJson(writer, value_.readScoreInfo);
    writer.name("processResult");
    this.nullableIntAdapter.toJson(writer, value_.processResult);
    writer.name("staffPlayOptions");
    this.nullableListOfStaffPlayOptionsAdapter.toJson(writer, value_.staffPlayOptions);
		writer.name("playOptions");
		this.nullablePlayOptionsAdapter.toJson(writer, value_.playOptions);
    writer.name("possibleCrashDuringProcessing");
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.possibleCrashDuringProcessing));
    writer.name("lastPageProcessed");
    this.nullableIntAdapter.toJson(writer, value_.lastPageProcessed);
    writer.name("autoDetectTransposingInstruments");
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.autoDetectTransposingInstruments));
    writer.name("multiVoiceStaves");
    this.booleanAdapter.toJson(writer, Boolean.valueOf(value_.multiVoiceStaves));
    writer.name("sourceInfo");
    this.nullableSourceInfoAdapter.toJson(writer, value_.sourceInfo);
    writer.endObject();
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(43);
    sb.append("GeneratedJsonAdapter(DocumentJson1)");
    String stringBuilder = sb.toString();
    Intrinsics.checkNotNullExpressionValue(stringBuilder,"StringBuilder(capacity).\u2026builderAction).toString()");
    return stringBuilder;
  }

  /** Rethrows checked reflection exceptions without declaring them. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original Throwable, checked or not, leaves
    // fromJson unchanged even though fromJson declares no checked exceptions.
    throw (T) thrown;
  }
}
