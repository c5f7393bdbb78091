/*
 * Converts DocumentConfig.SinglePageProcessingResults to and from a JSON object with five named
 * fields using Moshi. Reading collects each known field into a local and skips unknown names. It
 * then builds the object through the class's synthetic defaults constructor, which is found by
 * reflection and cached in a volatile field. A bit mask passed to that constructor marks which
 * parameters were absent so that their Kotlin defaults apply. Writing emits the five fields in a
 * fixed order.
 */
package com.renvodor.playscore.model.database

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class DocumentConfig_SinglePageProcessingResultsJsonAdapter(moshi: Moshi) :
        JsonAdapter<DocumentConfig.SinglePageProcessingResults>() {
    /**
     * The position of each name here is what selectName returns, matching the branch numbers in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pageIndex", "bars",
            "processError", "processStatusBits", "staffCount")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pageIndex")

    private val listOfDocumentBarAdapter: JsonAdapter<List<DocumentConfig.Page.DocumentBar>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, DocumentConfig.Page.DocumentBar::class.java),
            emptySet(), "bars")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "processError")

    override fun toString(): String = buildString(64) {
            append("GeneratedJsonAdapter(").append("DocumentConfig.SinglePageProcessingResults").append(')') }

    override fun fromJson(reader: JsonReader): DocumentConfig.SinglePageProcessingResults {
        var pageIndex: Int? = null
        var bars: List<DocumentConfig.Page.DocumentBar>? = null
        var processError: Int? = null
        var processStatusBits: Int? = null
        var staffCount: Int? = null

        // All bits start set, meaning absent; each field that is read clears its own bit. Bit 0
        // (pageIndex) is never cleared, because pageIndex is required, so bits 1 to 4 map to bars,
        // processError, processStatusBits and staffCount. For example, reading only pageIndex and
        // bars turns 0xFFFFFFFF into 0xFFFFFFFD.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> pageIndex = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("pageIndex", "pageIndex", reader)
                // bars may be omitted so that its default applies, but an explicit JSON null
                // throws.
                1 -> { bars = listOfDocumentBarAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bars", "bars", reader)
                    mask = mask and 0xfffffffd.toInt() }
                // For these optional Ints, an explicit null still clears the bit, so null replaces
                // the default.
                2 -> { processError = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt() }
                3 -> { processStatusBits = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt() }
                4 -> { staffCount = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt() }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reflectively invoke the synthetic defaults constructor.
        val localConstructor = this.constructorRef ?: run {
            // The types must match the declaration exactly, with the Int mask and the marker last,
            // or getDeclaredConstructor throws NoSuchMethodException.
            val build = DocumentConfig.SinglePageProcessingResults::class.java.getDeclaredConstructor(
                    Int::class.javaPrimitiveType, List::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = build
            build
        }
        val arrayOfNulls = arrayOfNulls<Any>(7)
        // Because pageIndex has no default, its absence is reported here instead of being deferred
        // to the constructor.
        arrayOfNulls[0] = pageIndex ?: throw Util.missingProperty("pageIndex", "pageIndex", reader)
        arrayOfNulls[1] = bars
        arrayOfNulls[2] = processError
        arrayOfNulls[3] = processStatusBits
        arrayOfNulls[4] = staffCount
        arrayOfNulls[5] = mask
        // Synthetic constructors have an extra DefaultConstructorMarker parameter.
        arrayOfNulls[6] = null

        return localConstructor.newInstance(*arrayOfNulls)
    }

    @Volatile
    private var constructorRef: Constructor<DocumentConfig.SinglePageProcessingResults>? = null

    override fun toJson(writer: JsonWriter, value: DocumentConfig.SinglePageProcessingResults?) {
        if (value == null)
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Every field is written, even when its value equals the default.
        writer.beginObject()
        writer.name("pageIndex")
        intAdapter.toJson(writer, value.pageIndex)
        writer.name("bars")
        listOfDocumentBarAdapter.toJson(writer, value.bars)
        writer.name("processError")
        nullableIntAdapter.toJson(writer, value.processError)
        writer.name("processStatusBits")
        nullableIntAdapter.toJson(writer, value.processStatusBits)
        writer.name("staffCount")
        nullableIntAdapter.toJson(writer, value.staffCount)
        writer.endObject()
    }
}
