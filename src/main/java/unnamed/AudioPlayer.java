/*
 * Plays one background MIDI track and one sound effect at a time through MMAPI players kept in
 * static fields. playMusic and playSe record the requested file and loop count even at zero
 * volume, so setVolume can restart the track on unmute. The needResume flags let resumeMusic and
 * resumeSe start a player only after a fresh load or a pause. Effect bytes are read once into
 * streams kept in the LruCache that initSoundCache builds; playSe does nothing until that cache
 * exists, and releaseSe empties it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {

	private static Player bgPlayer;

	private static String currBg;

	private static int currLoop;

	private static boolean needResume;

	private static Player sePlayer;

	private static String currSe;

	private static int currSeLoop;

	private static boolean seNeedResume;

	private static LruCache seTable;

	private static int volume = 100;

	public static void initSoundCache() {
		if (Prefs.getBoolean("UseSE")) {
			// BufSE is shifted left by 10, so a setting of 64 gives a budget of 65536.
			seTable = new LruCache(Prefs.getInt("BufSE") << 10);
		}
	}

	private static void setPlayerVolume(Player player, int volume) {
		boolean mute = volume <= 0;
		// MMAPI lets a player have no volume control; it then plays at its own level.
		VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
			control.setMute(mute);
		}
	}

	public static void setVolume(int v) {
		if (bgPlayer != null) {
			setPlayerVolume(bgPlayer, v);
		}
		if (sePlayer != null) {
			setPlayerVolume(sePlayer, v);
		}
		int oldVolume = volume;
		volume = v;
		// Only a change from zero to a positive volume reloads the remembered track, because
		// setting zero closed its player.
		if (oldVolume == 0 && v > 0 && currBg != null) {
			playMusic(currBg, currLoop);
		}
		// Zero closes both players and drops every cached effect but keeps currBg, so the track
		// comes back on unmute.
		if (v == 0) {
			stopMusic();
			releaseSe();
		}
	}

	public static void playMusic(String file, int loop) {
		needResume = true;
		// A repeat request for the same file and loop count keeps the loaded player; needResume
		// was just set, so resumeMusic starts it if it is not playing.
		if (file.equals(currBg) && bgPlayer != null && loop == currLoop) {
			resumeMusic();
			return;
		}
		currBg = file;
		currLoop = loop;
		if (volume == 0) return;
		if (bgPlayer != null) {
			bgPlayer.close();
			// A track that fails to load leaves no closed player behind.
			bgPlayer = null;
		}
		try {
			InputStream in = Util.openStream(file);
			bgPlayer = Manager.createPlayer(in, "audio/midi");
			bgPlayer.realize();
			setPlayerVolume(bgPlayer, volume);
			bgPlayer.setLoopCount(loop);
			resumeMusic();
		} catch (Exception ex) {
			// On failure the current track and its player are forgotten, so a later unmute does not
			// try to play it again and effects are not held back by it.
			currBg = null;
			stopMusic();
		}
	}

	public static void resumeMusic() {
		// needResume is true only after a load or after pauseMusic stopped the player, and it is
		// cleared before start, so a second call does nothing.
		if ((bgPlayer == null) || (bgPlayer.getState() == Player.STARTED)) return;
		if (needResume) {
			needResume = false;
			try {
				bgPlayer.start();
			} catch (MediaException ex) { }
		}
	}

	public static void pauseMusic() {
		if (bgPlayer == null || bgPlayer.getState() != Player.STARTED) return;
		try {
			bgPlayer.stop();
			needResume = true;
		} catch (MediaException ex) { }
	}

	public static void stopMusic() {
		if (bgPlayer != null) {
			bgPlayer.close();
		}
		bgPlayer = null;
		System.gc();
	}

	public static void playSe(String file, int loop) {
		// sound effects only play over music when mixing is enabled
		if (seTable == null || (!Prefs.getBoolean("MixSE") && bgPlayer != null)) {
			return;
		}
		seNeedResume = true;
		// The same effect is rewound and replayed; if rewinding throws, the code falls through and
		// builds a new player.
		if (file.equals(currSe) && sePlayer != null && loop == currSeLoop) {
			try {
				sePlayer.setMediaTime(0);
				resumeSe();
				return;
			} catch (Exception ex) { }
		}
		currSe = file;
		currSeLoop = loop;
		if (volume == 0) return;
		if (sePlayer != null) {
			sePlayer.close();
			sePlayer = null;
		}
		try {
			String mime = "audio/amr";
			if (file.endsWith(".wav")) {
				mime = "audio/x-wav";
			}
			if (file.endsWith(".mp3")) {
				mime = "audio/mpeg";
			}
			sePlayer = Manager.createPlayer(openSeStream(file), mime);
			sePlayer.realize();
			setPlayerVolume(sePlayer, volume);
			sePlayer.setLoopCount(loop);
			resumeSe();
		} catch (Exception ex) {
			currSe = null;
			if (sePlayer != null) {
				sePlayer.close();
			}
			sePlayer = null;
		}
	}

	public static void resumeSe() {
		if (sePlayer == null || sePlayer.getState() == Player.STARTED) return;
		if (seNeedResume) {
			seNeedResume = false;
			try {
				sePlayer.start();
			} catch (MediaException ex) { }
		}
	}

	public static void pauseSe() {
		if (sePlayer == null || sePlayer.getState() != Player.STARTED) return;
		try {
			sePlayer.stop();
			seNeedResume = true;
		} catch (MediaException ex) { }
	}

	public static void releaseSe() {
		if (seTable != null) {
			LruCache cache = seTable;
			MruList list = cache.entries;
			ListNode next;
			// unlink every node so the cached streams can be collected
			for (ListNode node = list.head.prev; node != list.head; node = next) {
				next = node.prev;
				node.next = null;
				node.prev = null;
				node.value = null;
			}
			// The head points back at itself, which marks the list as empty.
			list.head.prev = list.head;
			list.head.next = list.head;
			list.size = 0;
			cache.size = 0;
			System.gc();
		}
		if (sePlayer != null) {
			sePlayer.close();
		}
		sePlayer = null;
		System.gc();
	}

	private static InputStream openSeStream(String file) {
		// A cached stream is reset to its mark, which for a ByteArrayInputStream defaults to
		// position 0, so each playback reads the whole clip; a new file is read fully and cached
		// under its byte count.
		InputStream in = (InputStream)seTable.get(file);
		try {
			if (in == null) {
				in = new ByteArrayInputStream(Util.readBytes(file));
				seTable.put(file, in, in.available());
			} else {
				in.reset();
			}
			return in;
		} catch (Exception ex) {
			return null;
		}
	}

}
