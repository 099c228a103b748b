package ads.loyal

/**
 * Outcome of AdsSdk.initialize, as reported to its onStatus callback.
 */
enum class InitStatus {
    SUCCEEDED,
    FAILED,
    SERVER_STATUS_WARNING
}
