package com.ss.videoarch.liveplayer;

/**
 * Stand-in for the player engine's network client type; the app hands one in.
 */
public interface INetworkClient {
}
