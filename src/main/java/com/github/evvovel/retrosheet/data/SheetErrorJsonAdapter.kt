/*
 * Converts between JSON objects and SheetError values using Moshi, with the keys errors, reqId,
 * status, version and sheet_name. fromJson reads the object once, keeps each known value in a
 * local and skips every other key. It then builds SheetError either directly or through a cached
 * reflective constructor, depending on a bit mask. toJson writes the same five keys back in that
 * order.
 */
package com.github.evvovel.retrosheet.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class SheetErrorJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SheetError>() {

    /**
     * The order fixes the indexes 0 to 4 that selectName returns and that the when branches in
     * fromJson rely on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "errors",
        "reqId",
        "status",
        "version",
        "sheet_name"
    )

    private val listOfErrorNodeAdapter: JsonAdapter<List<SheetError.ErrorNode>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SheetError.ErrorNode::class.java
            ), emptySet(), "errors"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "reqId"
    )

    /**
     * This is the same String lookup as stringAdapter, but typed as nullable, so a JSON null for
     * sheet_name is stored instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "sheetName"
    )

    /**
     * Holds the reflective constructor after the first read that needs it; Volatile makes the
     * stored value visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<SheetError>? = null

    override fun toString(): String {
        return StringBuilder(32).apply {
            append("GeneratedJsonAdapter(").append("SheetError")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): SheetError {
        reader.beginObject()
        var errors1: List<SheetError.ErrorNode>? = null
        var reqId1: String? = null
        var status1: String? = null
        var version1: String? = null
        var sheetName1: String? = null
        // This is the mask for Kotlin's default-arguments constructor, where a set bit asks for
        // that parameter's default. Starting at -1 marks every parameter as not supplied.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key that is present but null throws unexpectedNull here; a key that never
                    // appears is reported later by missingProperty.
                    errors1 = listOfErrorNodeAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "errors", "errors", reader
                    )
                }
                1 -> {
                    reqId1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "reqId", "reqId", reader
                    )
                }
                2 -> {
                    status1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "status", "status", reader
                    )
                }
                3 -> {
                    version1 = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "version", "version", reader
                    )
                }
                4 -> {
                    sheetName1 = nullableStringAdapter.fromJson(reader)
                    // Clears bit 4, the fifth parameter: -1 and not 0x10 gives -17. An explicit
                    // JSON null also clears it, so the null is kept.
                    mask0 = mask0 and 0x00000010.inv()
                }
            }
        }
        reader.endObject()
        // -17 means sheet_name was read, so all five arguments are known. Any other value, which
        // can only be -1, means sheetName takes its default.
        return if (mask0 == -17) {
            SheetError(
                errors = errors1 ?: throw missingProperty("errors", "errors", reader),
                reqId = reqId1 ?: throw missingProperty("reqId", "reqId", reader),
                status = status1 ?: throw missingProperty("status", "status", reader),
                version = version1 ?: throw missingProperty("version", "version", reader),
                sheetName = sheetName1
            )
        } else {
            // The five property types are followed by the Int mask and the marker type that Kotlin
            // adds to a constructor with default arguments.
            val localConstructor: Constructor<SheetError> = this.constructorRef ?:
            SheetError::class.java.getDeclaredConstructor(
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // With mask0 at -1 the constructor computes sheetName's default. The trailing null
            // fills the marker slot.
            localConstructor.newInstance(
                errors1 ?: throw missingProperty("errors", "errors", reader),
                reqId1 ?: throw missingProperty("reqId", "reqId", reader),
                status1 ?: throw missingProperty("status", "status", reader),
                version1 ?: throw missingProperty("version", "version", reader),
                sheetName1,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SheetError?) {
        // Null can't be written directly, so callers wrap the adapter with nullSafe() instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("errors")
        listOfErrorNodeAdapter.toJson(writer, value_.errors)
        writer.name("reqId")
        stringAdapter.toJson(writer, value_.reqId)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("sheet_name")
        nullableStringAdapter.toJson(writer, value_.sheetName)
        writer.endObject()
    }
}
