/*
 * Checks the SheetError JSON adapter on literal bodies: decoding with and without the optional
 * fields, an encode-then-decode round trip, and JsonDataException when a required key is absent or
 * null.
 */
package com.github.evvovel.retrosheet.data

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class SheetErrorJsonAdapterTest {

    /**
     * A default Moshi instance supplies the one adapter that every test uses.
     */
    private val adapter = Moshi.Builder().build().adapter(SheetError::class.java)

    @Test
    fun decodesBodyWithSheetNameAndTwoErrors() {
        // The second node adds an unknown nested extra key and omits human_message, so its
        // expected humanMessage is the null default.
        val body = """{"version":"0.6","reqId":"0","status":"error","sheet_name":"Sheet1","errors":[""" +
            """{"reason":"invalid_query","message":"INVALID_QUERY","detailed_message":"Invalid query","human_message":"Check the query"},""" +
            """{"reason":"other","extra":{"a":[1,{"b":null}]},"message":"OTHER","detailed_message":"Other error"}]}"""
        assertEquals(
            SheetError(
                errors = listOf(
                    SheetError.ErrorNode("Invalid query", "Check the query", "INVALID_QUERY", "invalid_query"),
                    SheetError.ErrorNode(detailedMessage = "Other error", message = "OTHER", reason = "other")
                ),
                reqId = "0",
                status = "error",
                version = "0.6",
                sheetName = "Sheet1"
            ),
            adapter.fromJson(body)
        )
    }

    @Test
    fun decodesBodyWithoutSheetName() {
        val body = """{"version":"0.6","reqId":"1","status":"error","errors":[]}"""
        // Without sheet_name the expected object uses the sheetName default, and an empty errors
        // array still counts as the required list.
        assertEquals(SheetError(emptyList(), "1", "error", "0.6"), adapter.fromJson(body))
    }

    @Test
    fun encodedJsonDecodesToEqualObject() {
        val sheetError = SheetError(
            listOf(SheetError.ErrorNode("Invalid query", "Check the query", "INVALID_QUERY", "invalid_query")),
            "2", "error", "0.6", "Sheet1"
        )
        // Data class equality compares every field, so both optional values set above must survive
        // the round trip.
        assertEquals(sheetError, adapter.fromJson(adapter.toJson(sheetError)))
    }

    @Test
    fun missingOrNullRequiredKeyThrows() {
        val missing = assertThrows<JsonDataException> {
            // reqId is left out entirely, and the check below needs the error message to name it.
            adapter.fromJson("""{"version":"0.6","status":"error","errors":[]}""")
        }
        assertTrue(missing.message!!.contains("reqId"), missing.message)
        val nulled = assertThrows<JsonDataException> {
            // Here reason is present but null, which the non-null property must also reject.
            adapter.fromJson("""{"version":"0.6","reqId":"3","status":"error","errors":[""" +
                """{"reason":null,"message":"M","detailed_message":"D"}]}""")
        }
        assertTrue(nulled.message!!.contains("reason"), nulled.message)
    }
}
