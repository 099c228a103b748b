/*
 * Exposes the EXO_PLAYER type key, read once when the class loads.
 */
package app.core;

public abstract class PlayerNames {

    public static final String playerName = VideoPlayer.Type.EXO_PLAYER.getKey();

    public static final String getPlayerName() {
        return playerName;
    }
}
