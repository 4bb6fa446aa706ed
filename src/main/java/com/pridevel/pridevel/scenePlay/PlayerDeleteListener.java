package com.pridevel.pridevel.scenePlay;

/**
 * Implemented by PlayersActivity to receive a row's remove-button tap. playerId is that row's _id.
 */
public interface PlayerDeleteListener
{
    // Compulsory callback methods
    void requestDelete(final int playerId);
}
