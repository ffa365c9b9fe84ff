/*
 * Converts between SheetError.ErrorNode and JSON objects with Moshi, mapping detailed_message,
 * human_message, message and reason onto camelCase properties. fromJson gathers each known key
 * into a local and skips unknown keys. It then calls the plain constructor when human_message was
 * present, or a cached reflective constructor otherwise. toJson writes the four keys in order.
 */
package com.github.evvovel.retrosheet.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class SheetError_ErrorNodeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SheetError.ErrorNode>() {

    /**
     * The order sets the indexes 0 to 3 used by the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "detailed_message",
        "human_message",
        "message",
        "reason"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "detailedMessage"
    )

    /**
     * Only human_message is read with this adapter, so it alone may be null; the other three keys
     * reject null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "humanMessage"
    )

    @Volatile
    private var constructorRef: Constructor<SheetError.ErrorNode>? = null

    override fun toString(): String {
        return StringBuilder(42).apply {
            append("GeneratedJsonAdapter(").append("SheetError.ErrorNode")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): SheetError.ErrorNode {
        reader.beginObject()
        var detailedMessage1: String? = null
        var humanMessage1: String? = null
        var message1: String? = null
        var reason1: String? = null
        // -1 marks all four parameters as not supplied, and only bit 1 is ever cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            // When a key repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null value throws unexpectedNull, naming both the property and the JSON
                    // key. An absent key is caught later by missingProperty.
                    detailedMessage1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "detailedMessage", "detailed_message", reader
                    )
                }
                1 -> {
                    humanMessage1 = nullableStringAdapter.fromJson(reader)
                    // Clears bit 1, the second parameter humanMessage: -1 and not 0x2 gives -3.
                    // This happens even when the JSON value is null.
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    message1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "message", "message", reader
                    )
                }
                3 -> {
                    reason1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "reason", "reason", reader
                    )
                }
            }
        }
        reader.endObject()
        // -3 means human_message appeared, so the plain constructor gets all four values.
        // Otherwise the mask stays -1 and humanMessage takes its default.
        return if (mask0 == -3) {
            SheetError.ErrorNode(
                detailedMessage = detailedMessage1 ?: throw missingProperty("detailedMessage", "detailed_message", reader),
                humanMessage = humanMessage1,
                message = message1 ?: throw missingProperty("message", "message", reader),
                reason = reason1 ?: throw missingProperty("reason", "reason", reader)
            )
        } else {
            // Four Strings, then the Int mask and the marker type of Kotlin's defaults
            // constructor, looked up once and kept in constructorRef.
            val localConstructor: Constructor<SheetError.ErrorNode> = this.constructorRef ?:
            SheetError.ErrorNode::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                    .also { this.constructorRef = it }
            // Missing required keys still throw before the call, and null fills the marker slot.
            localConstructor.newInstance(
                detailedMessage1 ?: throw missingProperty("detailedMessage", "detailed_message", reader),
                humanMessage1,
                message1 ?: throw missingProperty("message", "message", reader),
                reason1 ?: throw missingProperty("reason", "reason", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SheetError.ErrorNode?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("detailed_message")
        stringAdapter.toJson(writer, value_.detailedMessage)
        writer.name("human_message")
        // Passes humanMessage to the writer even when it is null.
        nullableStringAdapter.toJson(writer, value_.humanMessage)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("reason")
        stringAdapter.toJson(writer, value_.reason)
        writer.endObject()
    }
}
