/*
 * Error body: a message plus lists of messages per field, joined into text.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse(
    val error: String,
    val errors: Map<String, List<String>> = emptyMap()
) {
    /**
     * Writes the error line, then one "- field: message" line per message; trim drops the last
     * newline, and blank text yields defaultMessage.
     */
    fun formattedErrors(defaultMessage: String = "No error(s) found"): String = buildString {
        append("$error\n")

        if (errors.isNotEmpty()) {
            errors.forEach { (field, messages) ->
                messages.forEach { message ->
                    append("- $field: $message\n")
                }
            }
        }
    }.trim().ifEmpty { defaultMessage }
}
