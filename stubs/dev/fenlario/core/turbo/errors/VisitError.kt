// Stand-in for the dev.fenlario visit errors: HTTP status errors and failures without a response.
package dev.fenlario.core.turbo.errors

/** Why a visit failed. */
interface VisitError

/** The page could not be fetched at all (no response). */
data class NetworkError(val description: String) : VisitError

/** The server answered with a status of 400 or more. */
sealed interface HttpError : VisitError {
    val statusCode: Int

    sealed interface ClientError : HttpError {
        data object Unauthorized : ClientError {
            override val statusCode = 401
        }

        data class Other(override val statusCode: Int) : ClientError
    }

    data class ServerError(override val statusCode: Int) : HttpError

    companion object {
        fun from(statusCode: Int): HttpError = when {
            statusCode == 401 -> ClientError.Unauthorized
            statusCode < 500 -> ClientError.Other(statusCode)
            else -> ServerError(statusCode)
        }
    }
}
