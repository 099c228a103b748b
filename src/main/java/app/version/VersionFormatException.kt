/*
 * An Exception that carries only a message, named for version format errors.
 */
package app.version

class VersionFormatException(message: String) : Exception(message)
