package app.core;

public abstract class HexPatterns {

    /**
     * The pattern text admits only lowercase a-f and digits, one or more.
     */
    public static final ub.p_2 hexPattern = new ub.p_2("[a-f0-9]+");

    public static final ub.p_2 getHexPattern() {
        return hexPattern;
    }
}
