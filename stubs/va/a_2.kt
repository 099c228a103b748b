// Stand-in for BidMachine's version value (major, minor, micro), under the obfuscated name the GAM adapter uses.
package va

data class a_2(val major: Int, val minor: Int, val micro: Int) : Comparable<a_2> {
    override fun compareTo(other: a_2) = compareValuesBy(this, other, { it.major }, { it.minor }, { it.micro })

    override fun toString() = "$major.$minor.$micro"
}
