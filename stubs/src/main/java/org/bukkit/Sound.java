// Stand-in for the Bukkit API's Sound, with the 1.8-era names that the plug-in plays.
package org.bukkit;

public enum Sound
{
	NOTE_BASS, NOTE_BASS_DRUM, AMBIENCE_THUNDER
}
