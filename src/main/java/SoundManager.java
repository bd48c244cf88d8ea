/*
 * Reads a resource of comma-separated setting lines into static flags and numbers, then uses the
 * sound settings to build and drive media players. loadInfo parses each line into a table keyed by
 * its leading integer, and loadInfoVariables pulls selected fields out through a one-line cache;
 * the table is then dropped, so later lookups return their missing-value results. setResources
 * reads the format and enable flags set there, so loadInfo must run first. setResources finishes
 * the resource paths, picks MIME types and creates the players that playSound, stopPlayer and
 * isPlaying share through static arrays. Tone mode bypasses players entirely, and two helpers
 * track frame gaps and screen orientation.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds only static members, so every caller shares one configuration and one set of players.
 */
public final class SoundManager {
    /**
     * Set together with softKeyInset from key 304; the inset keeps 0 while that line is absent.
     */
    static boolean softKeyInsetEnabled = false;
    static int softKeyInset = 0;
	/**
	 * Key of the line held in cachedLine; -1 means nothing is cached, so the next lookup reads the
	 * table.
	 */
	private static int cachedKey = -1;
	private static String cachedLine;
	/**
	 * Maps Integer keys to whole raw lines; it is non-null only while loadInfo runs, which clears
	 * it afterwards.
	 */
	private static Hashtable infoTable;
	// parsed properties subset
	public static boolean frameDelayEnabled, pauseOnFocusLoss, pauseOnFrameGap,
			ignoreHideNotify, pauseOnResume;
	public static int frameDelay;
	private static int frameGapMs;
	public static boolean fixedScreenSize, keypadOnly;
	public static int fixedScreenWidth, fixedScreenHeight;
	public static boolean keyTableEnabled;
	/**
	 * One row per field 1 to 19 of key 41; a row stays null when its field is absent, and a part
	 * that is not a number is stored as -999.
	 */
	public static int[][] keyTable = new int[19][];
	private static int[] listValues = null;

	public static boolean musicEnabled;
	/**
	 * Format code from key 61: 2 selects .mp3 and any other value .mid, see setResources.
	 */
	private static int musicFormat;
	public static boolean sfxEnabled;
	/**
	 * Format code from key 63: 2 gives .wav, 3 .amr, 4 .mp3 and anything else .mid; codes 1 to 3
	 * also force the extension in the MIME step.
	 */
	private static int sfxFormat;
	public static boolean toneMode;
	/**
	 * Clamping bounds used by playTone, taken from fields 1 to 4 of key 68.
	 */
	private static int toneMinPitch, toneMaxPitch, toneMinDuration,
			toneMaxVolume;
	private static boolean volumeControlEnabled;
	/**
	 * Copied into playbackVolume by setResources; it is -999 when key 74 has no second field.
	 */
	private static int volumeLevel;
	private static boolean prefetchEnabled, realizeEnabled, deallocateOnStop,
			singlePlayerMode, reloadOnPlay, stopBeforePlay;
	private static boolean orientationEnabled, orientationNormal,
			orientationInverted;
	// extras
	public static boolean doubleBuffered, compactLayout, noBackdrops;
    /**
     * Values that are assigned only inside a presence check, such as dialogWidthPercent or
     * playerLimit, keep these defaults when their key is absent.
     */
    public static int scrollScale = 1024;
    public static boolean soundToggleItem = false;
    public static boolean stepScroll = false;
    public static int menuItemSpacing = -2;
    public static boolean showVersion = false;
    public static boolean sideMenuLayout = false;
    public static int dialogWidthPercent = 75;
    public static boolean cornerLogoBackground = false;
    public static boolean flatPanels = false;
    public static boolean ignoreErrors = false;
    public static boolean brickBackground = false;
    public static int playerLimit = -1;
    public static boolean dualChannel = false;
    private static boolean beepPatternEnabled = false;
    public static boolean pauseOnPauseApp = false;
    public static boolean autoResourceSet = false;
    public static int plainBackgroundColor = 0;
    public static boolean insetPanelClip = false;
    public static boolean iconMenu = false;
    public static int splashAlign = 0;
    // ===== Sound internals =====
    private static Player[] players;
    /**
     * Same array object as the paths argument of setResources, which edits it in place.
     */
    private static String[] resourcePaths;
    /**
     * Parallel to resourcePaths; an entry stays null when no known extension occurs in its path.
     */
    private static String[] mimeTypes;
    /**
     * True marks a sound effect and false a music track, read with the same index as
     * resourcePaths.
     */
    private static boolean[] sfxFlags;
    /**
     * Index last passed to playSound, or -1 after a single-player stop; it decides whether the
     * player must be rebuilt.
     */
    private static int currentPlayerIndex = -1;
    private static int playbackVolume = 100;
    /**
     * Extension and MIME type pairs: entry k<<1 is the extension and (k<<1)+1 its type, so k=1
     * gives wav and audio/x-wav.
     */
    private static final String[] mimeTable = {
            "mid", "audio/midi",
            "wav", "audio/x-wav",
            "amr", "audio/amr",
            "mp3", "audio/mpeg",
            "ogg", "audio/ogg"
    };
    /**
     * 0 means no frame has been recorded yet, so the first frameGapExceeded call never reports a
     * gap.
     */
    private static long lastFrameTime = 0;
    private static long elapsedTime = 0;
    private static boolean triggerFlag = false;
    /**
     * Kept across calls so updateOrientation can leave it as it is when no mode matches.
     */
    private static boolean orientationSwapped = false;
    // =============================
    private static boolean hasValue(int line, int index) {
		// Reads field 0, which is the key itself, whatever index is passed. The loader stores only
		// lines with a non-empty key, so the result is true exactly when a line with this key was
		// loaded.
		if (infoTable == null) {
			return false;
		}
		String value = getValue(line, 0);
		if (value != null) {
			return value.equals("") ? false : true;
		}
		return false;
	}

	/**
	 * -999 serves as the missing value for an absent table, line or field and for an empty field.
	 * A field with non-numeric text throws NumberFormatException, which ends loadInfoVariables and
	 * makes loadInfo return false.
	 */
	private static int getIntValue(int line, int index) {
		if (infoTable == null) {
			return -999;
		}
		String value = getValue(line, index);
		if (value != null) {
			return value.equals("") ? -999 : Integer.valueOf(value);
		}
		return -999;
	}

	/**
	 * Keeps the last line fetched, so consecutive reads of one key cost a single table lookup. A
	 * missing line clears the cache key, so a later call with the same id looks it up again.
	 */
	private static String getValue(int lineID, int index) {
		if (infoTable == null) {
			return null;
		}
		if (cachedKey != lineID) {
			cachedLine = (String) infoTable.get(new Integer(lineID));
			if (cachedLine == null) {
				cachedKey = -1;
				return null;
			}
			cachedKey = lineID;
		}
		return getField(cachedLine, index, ',');
	}

	/**
	 * Steps past index separators and returns the trimmed text up to the next one, or null when
	 * there are fewer fields. Example: for line "21, 240, 320" and index 2, the separators are at
	 * 2 and 7 with none after, so substring(8) trimmed gives "320". Index 0 starts at -1 and
	 * returns the text before the first separator, and empty text between two separators gives "".
	 */
	private static String getField(String line, int index, char sep) {
		// Find the start of field
		int start = -1;
		for (int j = 0; j < index; j++) {
			start = line.indexOf(sep, start + 1);
			if (start == -1)
				return null;
		}
		// Find the end of field
		int end = line.indexOf(sep, start + 1);
		return (end == -1) ? line.substring(start + 1).trim() : line.substring(
				start + 1, end).trim();
	}

	/**
	 * Must run while infoTable is loaded; each presence check also refills the line cache.
	 */
	private static void loadInfoVariables() {
		System.out.println("processInfVariables");

		hasValue(1, 0);
		frameDelayEnabled = hasValue(2, 0);
		frameDelay = getIntValue(2, 1);
		pauseOnFocusLoss = hasValue(3, 0);
		pauseOnFrameGap = hasValue(11, 0);
		frameGapMs = getIntValue(11, 1);
		ignoreHideNotify = hasValue(12, 0);
		pauseOnResume = hasValue(13, 0);
		fixedScreenSize = hasValue(21, 0);
		fixedScreenWidth = getIntValue(21, 1);
		fixedScreenHeight = getIntValue(21, 2);
		hasValue(23, 0);
		getIntValue(23, 1);
		hasValue(245, 0);
		// 41 key code table
		keyTableEnabled = hasValue(41, 0);
                // 363 - panels clipped one pixel inside
                insetPanelClip = hasValue(363, 0);
                 hasValue(364, 0);
                 // Each field of key 41 is itself a ':'-separated list: "41, 1:2, 5" yields
                 // keyTable[0]={1,2} and keyTable[1]={5}.
                 if (keyTableEnabled) {
			String range;
			for (int i = 0; i < keyTable.length; i++) {
				range = getValue(41, i + 1);
				if (range != null) {
					int fieldCount = 0;
					// For index 0, getField with ':' returns the whole text, so a present field
					// always counts at least one part.
					while (getField(range, fieldCount, ':') != null) {
						fieldCount++;
					}
					if (fieldCount > 0) {
						keyTable[i] = new int[fieldCount];
						for (int j = 0; j < keyTable[i].length; j++) {
							String numField = getField(range, j, ':');
							try {
								keyTable[i][j] = Integer.parseInt(numField);
							} catch (NumberFormatException e) {
								keyTable[i][j] = -999;
							}
						}
					}
				}
			}

		}
		if (hasValue(228, 0)) {
			final int listKey = 228;
			int c = 0;
			String tmp;

			// count the fields of the line; the values follow the key field
			while ((tmp = getValue(listKey, c++)) != null) {
			}

			// The post-increment leaves c one past the failed index, so c is the field count plus
			// one, and subtracting 2 also drops the key. Example: "228,5,6" has three fields, the
			// loop stops with c=4, size is 2 and listValues becomes {5,6}.
			int size = c - 2;
			listValues = new int[size];
			for (int i = 0; i < size; i++) {
				listValues[i] = getIntValue(listKey, i + 1);
			}
		}
		// 42 keypad only: no pointer, soft keys drawn
		keypadOnly = hasValue(42, 0);
		hasValue(60, 0);
		// 61 music enabled
		musicEnabled = hasValue(61, 0);
		musicFormat = getIntValue(61, 1);

		// 63 sfx enabled
		sfxEnabled = hasValue(63, 0);
		sfxFormat = getIntValue(63, 1);
		// 68 tone mode
		toneMode = hasValue(68, 0);
		toneMinPitch = getIntValue(68, 1);
		toneMaxPitch = getIntValue(68, 2);
		toneMinDuration = getIntValue(68, 3);
		toneMaxVolume = getIntValue(68, 4);
		hasValue(73, 0);
		// 74 volume control
		volumeControlEnabled = hasValue(74, 0);
		volumeLevel = getIntValue(74, 1);
		hasValue(76, 0);
		// 77 prefetch
		prefetchEnabled = hasValue(77, 0);
		// 78 realize
		realizeEnabled = hasValue(78, 0);
		// 79 deallocate on stop
		deallocateOnStop = hasValue(79, 0);
		// 80 single player
		singlePlayerMode = hasValue(80, 0);
		// 81 reinit
		reloadOnPlay = hasValue(81, 0);
		// 82 doStop on play
		stopBeforePlay = hasValue(82, 0);
		hasValue(83, 0);
		hasValue(102, 0);
		hasValue(201, 0);
		hasValue(202, 0);
		hasValue(203, 0);
		hasValue(227, 0);
		// 131 orientation
		orientationEnabled = hasValue(131, 0);
		// Field 1 of key 131: 1 selects normal and 2 inverted; any other value leaves both false,
		// so updateOrientation never changes its state.
		orientationNormal = (getIntValue(131, 1) == 1);
		orientationInverted = (getIntValue(131, 1) == 2);
		getIntValue(131, 1);

		// extras
		doubleBuffered = hasValue(208, 0);
		hasValue(225, 0);
		hasValue(253, 0);
		hasValue(262, 0);
		hasValue(266, 0);
		hasValue(240, 0);

		// 280 compact layout
		compactLayout = hasValue(280, 0);
		
		hasValue(281, 0);
		// 282 no game backdrops
		noBackdrops = hasValue(282, 0);
        if (hasValue(283, 0)) {
                getIntValue(283, 1);
        }
        
        hasValue(286, 0);
        hasValue(287, 0);
        if (hasValue(290, 0)) {
                getIntValue(290, 1);
        }

		if (hasValue(302, 0)) {
			getIntValue(302, 1);
		}
		hasValue(301, 0);
		hasValue(303, 0);

		
        // ===== Layout options =====
        // 320 list scroll scale
        if (hasValue(320, 0)) {
                scrollScale = getIntValue(320, 1);
        } else {
                // Set again so that a load without key 320 returns to the default.
                scrollScale = 1024;
        }
        // 338 sound as one on/off menu item
        soundToggleItem = hasValue(338, 0);
        // 339 lists scroll a whole item per step
        stepScroll = hasValue(339, 0);
		
		// 340 menu item spacing
        if (hasValue(340, 0)) {
                menuItemSpacing = getIntValue(340, 1);
        }
        // 341 show the version text
        if (hasValue(341, 0)) {
                showVersion = true;
        }
        hasValue(342, 0);
        // 343 menu at the side
        if (hasValue(343, 0)) {
                sideMenuLayout = true;
        }
        // 344 dialog width in percent
        if (hasValue(344, 0)) {
                dialogWidthPercent = getIntValue(344, 1);
        }
        // 345 logo in the corners instead of the gradient
        if (hasValue(345, 0)) {
                cornerLogoBackground = true;
        }
        // 346 flat panels instead of nine-patches
        if (hasValue(346, 0)) {
                flatPanels = true;
        }
        // 347 ignore errors
        if (hasValue(347, 0)) {
                ignoreErrors = true;
        }
        // 348 brick background
        if (hasValue(348, 0)) {
                brickBackground = true;
        }
        // 349 max players
        if (hasValue(349, 0)) {
                playerLimit = getIntValue(349, 1);
        }
        if (hasValue(350, 0)) {
                getIntValue(350, 1);
        }
        // 351 enable dual channel
        dualChannel = hasValue(351, 0);
        if (hasValue(352, 0)) {
                getIntValue(352, 1);
        }
        hasValue(353, 0);
		
        // 354 beep patterns
        if (beepPatternEnabled = hasValue(354, 0)) {
                getIntValue(354, 1);
                getIntValue(354, 2);
                getIntValue(354, 3);
                getIntValue(354, 4);
        }
		
        // 304 soft key inset
        if (softKeyInsetEnabled = hasValue(304, 0)) {
                softKeyInset = getIntValue(304, 1);
        }
        // 355 pause menu on pauseApp
        pauseOnPauseApp = hasValue(355, 0);
        hasValue(356, 0);
        hasValue(357, 0);
        hasValue(358, 0);
        // 361 resource set chosen by screen size
        autoResourceSet = hasValue(361, 0);
        // 362 plain background colour
        if (hasValue(362, 0)) {
                plainBackgroundColor = getIntValue(362, 1);
        }
		
        // 365 world menu of icons
        iconMenu = hasValue(365, 0);
        // 367 splash alignment
        if (hasValue(367, 0)) {
                splashAlign = getIntValue(367, 1);
        }
	}

	/**
	 * Returns false when the resource is missing or any step throws, including a key that is not a
	 * plain integer. Lines are split on the newline character only, and each byte is cast straight
	 * to char. A later line with the same key replaces an earlier one.
	 */
	public static boolean loadInfo() {
		String path = "/boxal.inf";
		InputStream res = null;
		try {
			// path.getClass() is String's class, and the leading '/' makes the resource name
			// absolute.
			res = path.getClass().getResourceAsStream(path);
			if (res == null) {
				System.out.println("no stream");
				return false;
			}
			StringBuffer data;
			data = new StringBuffer();
			infoTable = new Hashtable();
			int c;
			// Keeps looping at end of stream while text is buffered, so a last line without a
			// newline is still stored; the next read returns -1 with an empty buffer and ends the
			// loop.
			while ((c = res.read()) != -1 || data.length() > 0) {
				char ch;
				if ((ch = (char) c) == '\n' || c == -1) {
					// each line is keyed by the number before its first comma
					String line = data.toString();
					int keyEnd = line.indexOf(',');
					if (keyEnd == -1) {
						keyEnd = line.length();
					}
					// Empty lines and lines that start with a comma have keyEnd 0 and are skipped.
					if (keyEnd > 0) {
						infoTable.put(new Integer(Integer.parseInt(line.substring(0,
								keyEnd))), line);
					}
					data.delete(0, data.length());
				} else {
					data.append(ch);
				}
			}
			res.close();
			loadInfoVariables();
			// Dropped after use, so every later getter call returns its missing-value result.
			infoTable = null;
			return true;
		} catch (Exception e) {
			System.out.println(e.toString());
			// The normal close is skipped once an exception is thrown, so the stream is closed
			// here.
			try {
				if (res != null) {
					res.close();
				}
			} catch (Exception ioe) {
			}
			return false;
		}
	}

        /**
         * paths and sfx must have equal length, since sfx[i] is read for each path. Example with
         * sfxFormat 2: the effect "hit" becomes "hit.wav" and then "/hit.wav". The MIME step finds
         * wav at 5, rewrites the path as "/hit." plus "wav" and sets audio/x-wav.
         */
        public static void setResources(String[] paths, boolean[] sfx) {
                String musicExt = ".mid";
                String sfxExt = ".mid";
        
                switch (musicFormat) {
                        case 2:
                                musicExt = ".mp3";
                                break;
                        default:
                                musicExt = ".mid";
                }
        
                switch (sfxFormat) {
                        case 2:
                                sfxExt = ".wav";
                                break;
                        case 3:
                                sfxExt = ".amr";
                                break;
                        case 4:
                                sfxExt = ".mp3";
                                break;
                        default:
                                sfxExt = ".mid";
                }
        
                for (int i = 0; i < paths.length; i++) {
                        if (paths[i] != null) {
                                // A null path stays null and gets no extension.
                                paths[i] = paths[i] + (sfx[i] ? sfxExt : musicExt);
                        }
                }
        
                // Copied once here; playSound applies it on each start, and stopPlayer mutes to 0
                // without changing it.
                playbackVolume = SoundManager.volumeLevel;
                try {
                        resourcePaths = paths;
                        sfxFlags = sfx;
                        for (int i = 0; i < resourcePaths.length; i++) {
                                if (resourcePaths[i] != null && resourcePaths[i].length() < 1) {
                                        resourcePaths[i] = null;
                                }
                                // Class.getResourceAsStream resolves a name without a leading
                                // slash relative to the class's package, here String's, so the
                                // slash is added.
                                if (resourcePaths[i] != null && resourcePaths[i].charAt(0) != '/') {
                                        resourcePaths[i] = "/" + resourcePaths[i];
                                }
                                // Disabled categories are nulled so that no player is built for
                                // them.
                                if (sfxFlags != null) {
                                        if (!sfxFlags[i] && !musicEnabled) {
                                                resourcePaths[i] = null;
                                        }
                                        if (sfxFlags[i] && !sfxEnabled) {
                                                resourcePaths[i] = null;
                                        }
                                }
                        }

                        // Tone mode needs neither MIME types nor players, so none are built.
                        if (toneMode) {
                                return;
                        }

                        mimeTypes = new String[resourcePaths.length];
                        // Format codes 1 to 3 map to table pairs 0 to 2 (mid, wav, amr). Code 4
                        // gives 3 and fails the range test below, so mp3 effects keep the type of
                        // their own extension.
                        int sfxIndex = sfxFormat - 1;
                        String fullPath;
                        for (int i = 0; i < mimeTypes.length; i++) {
                                if (resourcePaths[i] != null) {
                                        fullPath = resourcePaths[i].toLowerCase();
								for (int k = 0; k < mimeTable.length / 2; k++) {
									int startIdx;
										// indexOf matches the extension anywhere in the path, and
										// every pair is tested, so when several match the last one
										// sets the type.
										if ((startIdx = fullPath.indexOf(mimeTable[k << 1])) > -1) {
                                                if (sfxFlags != null && sfxFlags[i] && sfxIndex >= 0 && sfxIndex < 3 && sfxEnabled) {
													// startIdx comes from the lowercased copy, which has
													// the same length, so it also cuts the original path
													// at the extension.
													resourcePaths[i] = resourcePaths[i].substring(0, startIdx) + mimeTable[sfxIndex << 1];
                                                        mimeTypes[i] = mimeTable[(sfxIndex << 1) + 1];
                                                } else {
                                                        mimeTypes[i] = mimeTable[(k << 1) + 1];
                                                }
                                        }
                                }
                        }
                        }
                        // One shared slot, filled when playSound first needs it; no player is
                        // created here.
                        if (singlePlayerMode) {
                                players = new Player[1];
                                return;
                        }
                        players = new Player[resourcePaths.length];
                        // Each entry gets its own player up front; createPlayer skips null paths,
                        // so those slots stay null.
                        for (int i = 0; i < players.length; i++) {
                                createPlayer(i);
                        }
                } catch (Exception e) {
                }
        }

	/**
	 * Builds the player for entry index from its path and MIME type, writing into slot 0 in
	 * single-player mode and closing whatever that slot held first. Null paths and tone mode leave
	 * the slot unchanged. Load failures are printed, and the slot keeps its previous reference.
	 */
	private static void createPlayer(int index) {
		int playerIndex = index;
		if (toneMode) {
			return;
		}
		if (singlePlayerMode) {
			playerIndex = 0;
		}
		if (resourcePaths[index] == null) {
			return;
		}
		try {
			System.out.println("filename: " + resourcePaths[index] + " mime "
					+ mimeTypes[index]);
			String filename;
			if (players[playerIndex] != null) {
				players[playerIndex].close();
			}
			players[playerIndex] = Manager.createPlayer(
					(filename = resourcePaths[index]).getClass()
							.getResourceAsStream(filename), mimeTypes[index]);
		} catch (Throwable t) {
			System.out.println("unable to load " + resourcePaths[index] + "mime " + mimeTypes[index]);
			t.printStackTrace();
		}
	}

	/**
	 * Clamps into the bounds from key 68 before calling Manager.playTone, which takes a MIDI note
	 * number, a duration in ms and a volume from 0 to 100. Example with bounds 60 to 80: note 40
	 * becomes 60. The maximum is applied before the minimum, so a minimum above the maximum wins.
	 * Failures are ignored.
	 */
	private static void playTone(int note, int duration, int volume) {
		if (note > toneMaxPitch) {
			note = toneMaxPitch;
		}
		if (note < toneMinPitch) {
			note = toneMinPitch;
		}
		if (duration < toneMinDuration) {
			duration = toneMinDuration;
		}
		if (volume > toneMaxVolume) {
			volume = toneMaxVolume;
		}
		try {
			Manager.playTone(note, duration, volume);
		} catch (Exception e) {
		}
	}
             // ===== Sound playback =====
        public static void playSound(int index, int loops) {
                // An exception while reading GameState.soundOn is treated the same as sound off.
                try {
                        if (!GameState.soundOn) return;
                } catch (Exception e) {
                        return;
                }
        
                if (index < 0) return;
        
                try {
                        if (toneMode) {
                                // Tone mode plays one of two fixed tones chosen by index parity,
                                // still clamped by playTone: odd indexes get 40 for 200 ms at 80,
                                // even ones 50 for 120 ms at 70.
                                if (index % 2 == 1) {
                                        playTone(40, 200, 80);
                                } else {
                                        playTone(50, 120, 70);
                                }
                                return;
                        }
        
                        if (players == null) return;
        
                        // An index past the end of sfxFlags throws here and is reported by the
                        // Throwable handler below.
                        if (sfxFlags != null) {
                                if (!sfxFlags[index] && !musicEnabled) {
                                        System.out.println("music is OFF");
                                        return;
                                } else if (sfxFlags[index] && !sfxEnabled) {
                                        System.out.println("sfx is OFF");
                                        return;
                                }
                        }
        
                        // In single-player mode this stop also resets currentPlayerIndex to -1,
                        // which forces the rebuild below.
                        if (stopBeforePlay) {
                                stopPlayer(index);
                        }
        
                        int playerIndex = 0;
                        // Rebuilding only when the track changes lets a player be reused when the
                        // same index plays again.
                        if (currentPlayerIndex != index || reloadOnPlay) {
                                createPlayer(index);
                        }
                        
                        playerIndex = index;
                        currentPlayerIndex = index;
                        // Slot 0 holds the player for every index, since createPlayer writes there
                        // in this mode; with reloadOnPlay the player is built again here.
                        if (singlePlayerMode) {
                                if (currentPlayerIndex != index || reloadOnPlay) {
                                        createPlayer(index);
                                }
                                playerIndex = 0;
                                currentPlayerIndex = index;
                        }
        
                        if (players[playerIndex] != null) {
                                // realize and prefetch are optional early steps, because start
                                // performs any that were skipped.
                                if (realizeEnabled) players[playerIndex].realize();
                                if (prefetchEnabled) players[playerIndex].prefetch();
                                if (volumeControlEnabled) {
                                        try {
                                                VolumeControl vc = (VolumeControl) players[playerIndex]
                                                        .getControl("javax.microedition.media.control.VolumeControl");
                                                if (vc != null) {
                                                        // playbackVolume was copied from key 74 in
                                                        // setResources.
                                                        vc.setLevel(playbackVolume);
                                                }
                                        } catch (Exception e) {
                                        }
                                }
                                // setLoopCount rejects 0, so 0 keeps the player's current count;
                                // -1 loops forever.
                                if (loops != 0) {
                                        players[playerIndex].setLoopCount(loops);
                                }
                                players[playerIndex].start();
                        }
                } catch (Throwable t) {
                        System.out.println("play error: " + t.toString());
                }
        }
        
        // ===== Sound handling =====
        private static void stopPlayer(int index) {
                if (toneMode) return;
                if (players == null) return;
        
                // A single-player stop also forgets the current index, so the next play rebuilds
                // the player.
                int playerIndex = index;
                if (singlePlayerMode) {
                        playerIndex = 0;
                        currentPlayerIndex = -1;
                }
        
                if (players[playerIndex] == null) return;
        
                // The volume is dropped to 0 first; playSound sets it again on the next start.
                if (volumeControlEnabled) {
                        try {
                                VolumeControl vc = (VolumeControl) players[playerIndex]
                                        .getControl("javax.microedition.media.control.VolumeControl");
                                if (vc != null) {
                                        vc.setLevel(0);
                                }
                        } catch (Exception e) {
                        }
                }
        
                try {
                        players[playerIndex].stop();
                        if (deallocateOnStop) {
                                players[playerIndex].deallocate();
                        }
                        // With both modes set, the player is closed and discarded until playSound
                        // creates a new one.
                        if (singlePlayerMode && reloadOnPlay) {
                                players[playerIndex].close();
                                players[playerIndex] = null;
                                currentPlayerIndex = -1;
                        }
                } catch (Exception e) {
                }
        }
        
        /**
         * In single-player mode players has one slot, so only slot 0 is stopped.
         */
        public static void stopAll() {
                if (players == null) return;
                for (int i = 0; i < players.length; i++) {
                        stopPlayer(i);
                }
        }
        
        /**
         * In single-player mode only the index last played can report true, because slot 0 is
         * shared.
         */
        public static boolean isPlaying(int index) {
                if (toneMode) return false;
                if (players == null) return false;
        
                int playerIndex = index;
                if (singlePlayerMode) {
                        if (currentPlayerIndex != index) return false;
                        playerIndex = 0;
                }
        
                Player player = players[playerIndex];
                if (null == player) return false;
                return player.getState() == Player.STARTED;
        }
        
        // ===== Advanced Features =====

    public static boolean frameGapExceeded() {
        // Reports true once when more than frameGapMs passed since the previous call, then
        // restarts the timer. Example: with frameGapMs 500 and calls at 1000 and 1700 ms, 700 >
        // 500 gives true, and a third call at 1800 gives false. The first call only records the
        // time.
        if (pauseOnFrameGap) {
            if (lastFrameTime != 0 && (elapsedTime = System.currentTimeMillis() - lastFrameTime) > frameGapMs) {
                lastFrameTime = System.currentTimeMillis();
                return true;
            }
            lastFrameTime = System.currentTimeMillis();
            triggerFlag = false;
        }
        return false;
    }
    
    public static boolean updateOrientation(Canvas canvas) {
        if (orientationEnabled) {
            // Portrait means width less than height, so a square screen counts as landscape.
            boolean portrait = canvas.getWidth() < canvas.getHeight();
            
            // the state is kept unchanged when neither mode is configured
            if ((!portrait && orientationNormal) || (portrait && orientationInverted)) {
                // Swapped means the screen has the opposite shape from the configured mode:
                // landscape under normal, or portrait under inverted.
                orientationSwapped = true;
            } else if ((portrait && orientationNormal) || (!portrait && orientationInverted)) {
                orientationSwapped = false;
            }
            return orientationSwapped;
        }
        // With orientation disabled, the result is false and orientationSwapped is left untouched.
        return false;
    }
        
        
}
