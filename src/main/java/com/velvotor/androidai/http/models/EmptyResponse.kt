/*
 * Serializable type with no properties, so it matches an empty JSON object.
 */
package com.velvotor.androidai.http.models

import kotlinx.serialization.Serializable

@Serializable
class EmptyResponse
