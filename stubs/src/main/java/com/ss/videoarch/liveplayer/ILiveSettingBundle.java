package com.ss.videoarch.liveplayer;

/**
 * Stand-in for the player engine's settings lookup: the engine asks it for a value by key, giving
 * its own default.
 */
public interface ILiveSettingBundle {
    <T> T getSettingsValueForKey(String key, T defaultValue);
}
