/*
 * Plays bundled audio through the MMAPI Player and keeps a volume step that survives restarts in
 * the record store named by STORE_NAME. volumeTable row 0 is the live state, which the constructor
 * loads and saveState writes back, and its index 1 is the step used to pick a level from
 * volumeLevels. Row 1 index 1 is the highest step adjustVolume allows, and row 2 index 1 is the
 * step restoreVolume returns to. createPlayer builds a player, and startPlayer prefetches it,
 * rewinds it, sets its loop count and level, then starts it. closePlayer releases it. Each of
 * createPlayer, startPlayer and closePlayer checks isClassAvailable first, so a device without the
 * API gets no player and no sound.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SoundPlayer {

	/**
	 * Indexed by the volume step in volumeTable[0][1]; the cap in volumeTable[1][1] is
	 * volumeLevels.length - 1, so stepping never reads past the last entry.
	 */
	private static byte[] volumeLevels = new byte[] {
		0,
		20,
		40,
		80,
		100
	};

	private static byte[][] volumeTable;
	static {
		volumeTable = new byte[3][];
		volumeTable[0] = new byte[] {
			// [1]当前音量 0=静音
			2, 2,
			0,
			0
		};
		volumeTable[1] = new byte[] {
			 (byte) (volumeLevels.length - 1), (byte) (volumeLevels.length - 1),
			 1,
			 2
		};
		volumeTable[2] = new byte[] {
			2, 2,
			0,
			0
		};
	}

	private static final String[] mimeTypes = new String[] {
		"audio/x-tone-seq",
		"audio/midi",
		"audio/x-wav"
	};
	private static String STORE_NAME = "media_state";
	private static Object volumeControl = null;

	public SoundPlayer() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(volumeTable[0], 0, volumeTable[0].length);
			} else {
				enumeration = recordStore.enumerateRecords(null, null, false);
				enumeration.reset();
				// The saved record is read into volumeTable[0] itself, replacing the built-in
				// defaults for this and every later call.
				recordStore.getRecord(enumeration.nextRecordId(), volumeTable[0], 0);
			}
			recordStore.closeRecordStore();
			enumeration.destroy();

		} catch (Exception e) {
		}
	}

	public static Object createPlayer(String resource, int mediaType) {
		try {
			if (false == isClassAvailable("javax.microedition.media.Player")) {
				return null;
			}
			// Every resource is created as audio/midi, mimeTypes[1], whatever mediaType is.
			return Manager.createPlayer("".getClass().getResourceAsStream(resource), mimeTypes[1]);
		} catch (Exception e) {
		}
		return null;
	}

	public static void startPlayer(Object player, int mediaType, int bgmId, int playCount, int volume) {
		try {
			if (player != null) {
				// Step 0 means muted, so nothing is prefetched or started.
				if (volumeTable[0][1] != 0) {
					if ( isClassAvailable("javax.microedition.media.Player")) 
					{
					((Player)player).prefetch();
					if (((Player) player).getState() == Player.PREFETCHED) {
						((Player) player).setLoopCount(playCount);
						((Player) player).setMediaTime(0);
						byte level = volumeLevels[volumeTable[0][1]];
						if (isClassAvailable("javax.microedition.media.control.VolumeControl")) {
							volumeControl = ((Player) player).getControl("javax.microedition.media.control.VolumeControl");
							((VolumeControl) volumeControl).setLevel(level);
						}
						((Player) player).start();
					}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void muteVolume(int mediaType) {
		// Mute and restore change only the in-memory step; the record store keeps the old value
		// until saveState runs.
		volumeTable[0][1] = 0;
	}

	public static void restoreVolume(int mediaType){
		volumeTable[0][1] = volumeTable[2][1];
	}

	public static void closePlayer(Object player, int mediaType) {
		if (player != null&&isClassAvailable("javax.microedition.media.Player")) {
			((Player) player).deallocate();
			((Player) player).close();
		}
	}

	public static void saveState() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration enumeration;
			if (recordStore.getNumRecords() == 0) {
				// An empty store first gets a one-byte placeholder record, so there is a record id
				// for the full row to overwrite.
				recordStore.addRecord(volumeTable[0], 0, 1);
			}
			enumeration = recordStore.enumerateRecords(null, null, false);
			enumeration.reset();
			recordStore.setRecord(enumeration.nextRecordId(), volumeTable[0], 0, volumeTable[0].length);
			recordStore.closeRecordStore();
			enumeration.destroy();
		} catch (Exception e) {
		}
	}

	private static boolean isClassAvailable(String classname) {
		try {
			Class instance = null;
			if (classname.equals("XMessage") || classname.equals("XConnection")) {
				instance = null;
			} else {
				instance = Class.forName(classname);
			}
			if (instance == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static byte getVolume(byte volumeType) {
		return volumeTable[0][1];
	}

	public static void adjustVolume(byte levelVolume, boolean increase) {
		if (increase) {
			// The step is moved first and clamped afterwards: step 4 with a cap of 4 becomes 5,
			// then returns to 4.
			if (++volumeTable[0][1] > volumeTable[1][1]) {
				volumeTable[0][1] = volumeTable[1][1];
			}
		} else if (--volumeTable[0][1] < 0) {
			volumeTable[0][1] = 0;
		}
	}
}
