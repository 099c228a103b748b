/*
 * Parses "major.minor.patch[-description]" strings into Version values. Versions order and compare
 * by major, minor and patch only. The description is kept for toString but ignored by equals,
 * hashCode and compareTo, so 1.2.3-beta equals 1.2.3.
 */
package app.version

import java.math.BigInteger
import java.util.regex.Pattern

class Version private constructor(
    val major: Int,
    val minor: Int,
    val patch: Int,
    private val description: String,
) : Comparable<Version> {

    companion object {
        private val ZERO = Version(0, 0, 0, "")

        val MINOR_ONE = Version(0, 1, 0, "")

        private val ONE = Version(1, 0, 0, "")

        private val DEFAULT = ONE

        /**
         * Parses a string into a Version object.
         */
        fun parse(version: String?): Version? {
            // Null, empty or blank input returns null rather than throwing.
            if (version.isNullOrBlank()) return null

            // All three numeric parts are required, so "1.2" or "1" returns null. Anything after
            // the first hyphen becomes the description.
            val pattern = Pattern.compile(
                "(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?",
            )
            val matcher = pattern.matcher(version)
            if (!matcher.matches()) return null

            return Version(
                major = matcher.group(1)?.toInt() ?: return null,
                minor = matcher.group(2)?.toInt() ?: return null,
                patch = matcher.group(3)?.toInt() ?: return null,
                description = matcher.group(4) ?: "",
            )
        }
    }

    // Packs major, minor and patch into one number so versions order correctly.
    private val bigInteger: BigInteger by lazy {
        // For example, 1.2.3 packs to 2^64 + 2·2^32 + 3. A larger major always outranks any minor
        // or patch below 2^32.
        BigInteger.valueOf(major.toLong())
            .shiftLeft(32)
            .or(BigInteger.valueOf(minor.toLong()))
            .shiftLeft(32)
            .or(BigInteger.valueOf(patch.toLong()))
    }

    override fun compareTo(other: Version): Int {
        return bigInteger.compareTo(other.bigInteger)
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) return false
        return major == other.major &&
            minor == other.minor &&
            patch == other.patch
    }

    /**
     * Uses the same three fields as equals, so equal versions hash equally whatever their
     * descriptions.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + patch
        return result
    }

    override fun toString(): String {
        // A blank description prints without the hyphen, so 1.2.3 round-trips as "1.2.3".
        val suffix = if (description.isNotBlank()) {
            "-$description"
        } else {
            ""
        }
        return "$major.$minor.$patch$suffix"
    }
}
