/*
 * Player kinds, each with a string key; ExoPlayer is the one listed.
 */
package app.core

interface VideoPlayer {
  enum class Type(val key: String) { EXO_PLAYER("exo_player") }
}
