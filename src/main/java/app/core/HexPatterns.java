/*
 * Holds one shared regex matching runs of lowercase hex digits; uppercase A-F does not match.
 */
package app.core;

public abstract class HexPatterns {

    public static final kotlin.text.Regex hexPattern = new kotlin.text.Regex("[a-f0-9]+");

    public static final kotlin.text.Regex getHexPattern() {
        return hexPattern;
    }
}
