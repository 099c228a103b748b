/*
 * An exception carrying an integer code alongside its message, open for subclasses.
 */
package app.core

open class CodedException(message: String, val code: Int) : Exception(message)
