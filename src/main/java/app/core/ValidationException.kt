/*
 * Validation failure exception passing its message and numeric code to CodedException.
 */
package app.core

class ValidationException (message: String, code: Int) : CodedException(message, code)
