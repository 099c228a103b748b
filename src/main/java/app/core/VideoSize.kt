/*
 * Reports player video dimensions, defaulting to 1 while no video format is known.
 */
package app.core

import androidx.media3.exoplayer.ExoPlayer

internal val ExoPlayer.videoHeight
  get() = videoFormat?.height ?: 1

internal val ExoPlayer.videoWidth
  get() = videoFormat?.width ?: 1
