// Stand-in for BidMachine's error value (BMError), under the obfuscated name the GAM adapter uses.
package pa

/** An error: its family ([q] no fill, [r] internal), the network's code and message. */
class a_2(kind: a_2?, val code: Int, val message: String?) {
    /** The family this error belongs to; a family is its own. */
    val kind: a_2 = kind ?: this

    override fun toString() = "$message ($code)"

    companion object {
        /** The network had no ad to fill the request. */
        @JvmField val q = a_2(null, 103, "No fill")

        /** Something went wrong inside the SDK or the network. */
        @JvmField val r = a_2(null, 100, "Internal unknown error")

        /** An internal error with [message]. */
        @JvmStatic fun i(message: String) = a_2(r, r.code, message)
    }
}
