package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound player over MMAPI: one prefetched WAV player per sound name.
 */
public final class Mixer
{
	private static Player[] players;

	private static int      lastSound = -1;

	/**
	 * Loads /name.wav for each name whose flag is not 0; a sound that cannot be loaded (no audio
	 * device, say) stays silent.
	 */
	public static void load(String[] names, int[] flags)
	{
		// One slot per name; flags must be at least as long as names. Slots with flag 0 stay null
		// and play nothing.
		players = new Player[names.length];
		for (int i = 0; i < names.length; i++) {
			if (flags[i] == 0)
				continue;
			try {
				InputStream in = SoundManager.openResource(SoundManager.resourcePath("/" + names[i] + ".wav", false));
				players[i] = Manager.createPlayer(in, "audio/x-wav");
				players[i].realize();
				players[i].prefetch();
			} catch (Exception e) {
				players[i] = null;
			}
		}
	}

	/**
	 * The index of the last sound asked for, or -1 before any.
	 */
	public static int getLastSound()
	{
		return lastSound;
	}

	public static void close()
	{
		if (players != null) {
			for (int i = 0; i < players.length; i++)
				if (players[i] != null)
					players[i].close();
			players = null;
		}
	}

	public final void play(int i)
	{
		play(i, false);
	}

	/**
	 * Restarts sound i from its start; loop plays it until the next sound or close.
	 */
	public final void play(int i, boolean loop)
	{
		if (players == null || i < 0 || i >= players.length)
			return;
		// lastSound is set before the null check, so a sound that failed to load still counts as
		// the last one asked for.
		lastSound = i;
		Player p = players[i];
		if (p == null)
			return;
		try {
			// Stopping and rewinding first restarts a sound that is already playing. A loop count
			// of -1 is MMAPI's endless loop. Errors are swallowed so sound never stops the game.
			p.stop();
			p.setMediaTime(0);
			p.setLoopCount(loop ? -1 : 1);
			p.start();
		} catch (Exception e) {
		}
	}
}
