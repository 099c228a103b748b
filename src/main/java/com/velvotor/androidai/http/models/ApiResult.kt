/*
 * Result wrapper: Success holds data, and Error may hold a null throwable.
 */
package com.velvotor.androidai.http.models

sealed class ApiResult<out R> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val throwable: Throwable?) : ApiResult<Nothing>()
}
