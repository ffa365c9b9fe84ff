/*
 * Runs the SheetError Moshi adapter as a manual round-trip check on a pasted body.
 */
package com.github.evvovel.retrosheet.data

import com.squareup.moshi.Moshi

// Reads a JSON error body from standard input, decodes it, prints it and writes it back as JSON.
fun main() {
    val adapter = Moshi.Builder().build().adapter(SheetError::class.java)
    // All of standard input is read before decoding starts.
    val sheetError = adapter.fromJson(System.`in`.bufferedReader().readText())
    println(sheetError)
    println(adapter.toJson(sheetError))
}
