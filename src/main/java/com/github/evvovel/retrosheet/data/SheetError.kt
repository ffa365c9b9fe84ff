/*
 * Holds an error response body for Moshi's generated adapter; fields without defaults are required
 * and non-null, while sheetName and humanMessage may be absent.
 */
package com.github.evvovel.retrosheet.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SheetError(
    val errors: List<ErrorNode>,
    val reqId: String,
    val status: String,
    val version: String,
    val sheetName: String? = null
) {
    @JsonClass(generateAdapter = true)
    data class ErrorNode(
        val detailedMessage: String,
        val humanMessage: String? = null,
        val message: String,
        val reason: String
    )
}
