/*
 * Checks formattedErrors. The error comes first, followed by one "- field: message" line per
 * message in map order. A field with an empty list adds nothing, and a blank error falls back to
 * the given default or to the built-in one.
 */
package com.velvotor.androidai.http.models

import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorResponseTest {
  @Test
  fun listsEachFieldErrorUnderTheError() {
    val response = ErrorResponse("Invalid", linkedMapOf("email" to listOf("taken", "blank"), "name" to listOf("short")))
    assertEquals("Invalid\n- email: taken\n- email: blank\n- name: short", response.formattedErrors())
  }

  @Test
  fun withoutFieldErrorsGivesTheErrorAlone() {
    assertEquals("Invalid", ErrorResponse("Invalid").formattedErrors())
    assertEquals("Invalid", ErrorResponse("Invalid", mapOf("email" to emptyList())).formattedErrors())
  }

  @Test
  fun blankErrorGivesTheDefaultMessage() {
    assertEquals("No error(s) found", ErrorResponse(" ").formattedErrors())
    assertEquals("Try again", ErrorResponse("").formattedErrors("Try again"))
    // A blank error that has field errors gives only the field lines; the default text is not
    // used.
    assertEquals("- email: taken", ErrorResponse("", mapOf("email" to listOf("taken"))).formattedErrors("x"))
  }
}
