/*
 * Carries configuration values: an optional variant, web view settings and waterfall endpoints.
 */
package app.core

data class ConfigurationBodyFields(
  val configVariant: String?,
  val webViewEnabled: Boolean,
  val webViewVersion: String,
  val nrpWaterfallEnabled: Boolean,
  val nrpWaterfallEndpoints: WaterfallEndpoints,
){
}
