import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The engine behind MainCanvas: screens and their keys, the rooms of the 22 areas, the player and
 * the data the canvas reads. update() runs one 80 ms tick, render() calls the canvas's draw
 * methods for the current screen.
 */
public class GameState extends GameData {
	// Screens, kept in screenState[0]; the canvas itself reads 11 (status sub-screens) and 28.
	static final int S_TITLE = 1, S_SETTINGS = 2, S_HELP = 3, S_ABOUT = 4, S_SPLASH = 5, S_LOADING = 6,
			S_PLAY = 7, S_PAUSE = 8, S_MAP = 9, S_SHOP = 11, S_GAMEOVER = 12, S_CREDITS = 13, S_ENCHANT = 28,
			S_QUEST = 15, S_BOSSINFO = 16, S_GUIDE = 17, S_POINTS = 41, S_LOGIN = 43, S_RULES = 44, S_UPLOAD = 45, S_UPLOADED = 46;
	/**
	 * The shop's screens in the order 4 and 6 step through them, as scriptCommands[0] under
	 * screen 11 (24 and 25 are the charm and records screens updateHints knows); enchanting is
	 * screen 28.
	 */
	static final int BAG = 20, BUY = 21, SELL = 22, WEAPONS = 23, CHARMS = 24, RECORDS = 25;
	static final int[] SHOP_SCREENS = {BAG, BUY, SELL, WEAPONS, S_ENCHANT, CHARMS, RECORDS};
	/** What the shop sells: the one-off items 0..2, the Phoenix potion, potions and scrolls 12..17, the weapons. */
	static final byte[] STOCK = {0, 1, 2, 8, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27};
	/** Unit prices of items 0..27 (9..11 are gold pickups). */
	static final int[] PRICES = {5000, 3000, 8000, 40, 60, 80, 150, 300, 500, 0, 0, 0, 30, 80, 200, 60, 300, 100,
			300, 600, 900, 1200, 2000, 2800, 3600, 5000, 6500, 8000};

	static final int K_UP = -1, K_DOWN = -2, K_LEFT = -3, K_RIGHT = -4, K_FIRE = -5, K_SOFT_LEFT = -6,
			K_SOFT_RIGHT = -7;

	/** Title menu entries as sheet-33 frames: 1 new game, 2 continue, 3 settings, 4 help, 5 about, 7 handbook, 8 points, 6 exit. */
	static final int[] MENU_WITH_SAVE = {1, 2, 3, 4, 5, 7, 8, 6};
	static final int[] MENU = {1, 3, 4, 5, 7, 8, 6};

	/** Pause menu codes: map, bosses (31), pocket shop (33), resume, help, settings, to the title. */
	static final byte[] PAUSE_CODES = {S_MAP, 31, 33, S_PLAY, S_HELP, S_SETTINGS, S_TITLE};

	static final int CELL_W = 240, CELL_H = 320, CELL_COLS = 12, CELL_ROWS = 16;
	static final short EMPTY = -8, SOLID = 0, PLATFORM = 3 << 3;
	static final int GRAVITY = 3, MAX_FALL = 20, RUN_SPEED = 8, JUMP_SPEED = 24, DOUBLE_JUMP_SPEED = 20;
	/** Actor types: enemies 1..11, bosses 12..19, the player, the magic bolt and a dropped item. */
	static final int PLAYER = 20, BOLT = 21, DROP = 22, PORTAL = 23, MERCHANT = 24;
	/** The arena areas; the portal before each offers it (event 160). */
	static final byte[] ARENAS = {6, 14, 19};
	static final int MAGIC_COST = 10, HURT_TICKS = 12;
	/** 30 seconds in 80 ms ticks, for the boss-time charms. */
	static final int THIRTY_SECONDS = 375;
	/** An hour of play in 80 ms ticks. */
	static final int HOUR = 45000;

	public MainCanvas canvas;
	public long frameDelay = 80;
	public int[] vars = new int[100];
	public int[] screenState = new int[1];
	public int[] gameMode = new int[1];
	public int tick;

	// Art: sheets of images, parts (dIndex), frame sets (fIndex) and animations (cIndex).
	public Image[][] images = new Image[40][];
	public short[][][] dIndex = new short[40][][];
	public short[][][][] fIndex = new short[40][][][];
	public short[][][][] cIndex = new short[40][][][];
	public Image loadBarImage;
	public Image[][] splashIcons = new Image[3][2];
	public int splashIndex;
	Sprite uiSprite = new Sprite();
	Sprite titleSprite = new Sprite();
	Sprite eventSprite = new Sprite();

	public String[][][][] texts;
	public String[][] hintTexts;

	// The player and the world.
	public PlayerState player = new PlayerState();
	public PlayerSprite[] bosses;
	public int bossTimer;
	public Vector enemies = new Vector();
	public Vector drops = new Vector();
	public Vector bolts = new Vector();
	/** 1 for each of bosses 12..19 once beaten. */
	public byte[] bossDefeated = new byte[8];
	// The event on screen: its number in GameData.eventRecords, and the canvas's two counters.
	public int currentEvent;
	public short spriteLoop, eventLoop;
	int gameOverMode;
	// The shop: which screen, its mode and last result, its list, and whether it is the pocket shop.
	public int shopIndex, shopMode, shopResult;
	public byte[] shopItems = new byte[0];
	/** The sell list: item ids first, sellItemCount of them, then weapon slots. */
	public byte[] sellEntries = new byte[0];
	int sellItemCount;
	public byte[] weaponOrder = new byte[0];
	public byte[] charmList = new byte[18];
	public byte[] recordPages = new byte[10];
	boolean pocketShop;
	/** The portal, save crystal and merchant standing in the room. */
	public Vector props = new Vector();
	public byte[] firedEvents = new byte[eventRecords.length];
	int eventTimer;
	Object music;
	int musicId = -1;
	// SMS offers, the boss info, the handbook and the points upload.
	public int offer, offerStatus;
	int offerReturn;
	public byte bossInfo = 12;
	public int guidePage;
	public static final int GUIDE_LINES = 12;
	public String qqNumber = "";
	public boolean uploaded;
	public int[] pointValues = new int[2];
	public int currentArea;
	public int currentRoom;
	public short[][] tiles;
	/** The same room without its one-way platforms, for dropping through them. */
	short[][] solidTiles;
	short[] tileLayer = new short[0];
	/** Per area: room sizes in cells (w, h pairs), map quads {room, cellX, cellY, 0}, visited flags. */
	public byte[][] roomSizes = new byte[22][];
	public byte[][] rooms = new byte[22][];
	public byte[][] visited = new byte[22][];
	/** Per area and room, for each door: the room it leads to times 16 plus that room's door, or -1. */
	public int[][][] links = new int[22][][];
	/** Areas whose last room is the lair of bosses 12..19. */
	static final byte[] BOSS_AREAS = {3, 7, 9, 11, 13, 16, 18, 21};
	/** markers[0] boss rooms, [1] portal rooms, [2] save rooms, per area. */
	public byte[][][] markers = new byte[3][22][];
	public byte[][][][] areaData = new byte[22][][][];
	public int[] mapPercent = new int[22];
	public byte[][] portals;
	public int[] arenaArea = new int[1];

	// Player's belongings and progress.
	public int[] itemCounts = new int[28];
	public byte[][] weaponData = new byte[10][];
	public int weaponCount;
	public int[] weaponExp = new int[10];
	public int[] weaponAttack = new int[10];
	public int[][] weaponStats = {{20}, {26}, {32}, {38}, {46}, {54}, {62}, {72}, {84}, {96}};
	public int[] levelMultiplier = {100, 120, 145, 170, 200};
	public short[][] charmData;
	public byte[] itemIcons = itemIconFrames;
	public byte[] charmIcons = charmIconFrames;
	public byte[] weaponIcons = weaponIconFrames;
	public byte[][] guardianData = unitTemplates;
	public byte[] collected = new byte[10];
	public int[] playTime = new int[2];
	public int[] killCount = new int[1];
	public int[] records = new int[11];
	public int useResult;
	/** SMS offers: {id, yuan per SMS, total yuan, yuan paid}; row 0 is the activation. */
	public int[][] smsData = {{0, 2, 6, 0}, {1, 2, 4, 0}, {2, 2, 4, 0}, {3, 2, 2, 0}, {4, 2, 2, 0}, {5, 2, 6, 0}, {6, 2, 6, 0}};

	// Status sub-screens and their scrolling hints (MainCanvas.updateHints).
	public int scriptIndex;
	public int[] scriptCommands = new int[1];
	public byte[][] cursor = new byte[2][3];
	public byte[][][] scripts = {cursor};
	public int[] scriptPositions = new int[1];
	public byte[] textIndices = new byte[18];
	public byte[] layoutIndices = new byte[10];

	// Screen state.
	int[] keyQueue = new int[8];
	int keyCount;
	int heldKeys;
	int lastKey, lastKeyTick = -100;
	byte[][] titleState = new byte[1][1];
	int titleMode;
	byte[] pauseIndex = new byte[1];
	int returnScreen;
	int helpPage;
	int loadStep;
	boolean continuing;
	boolean minimap;
	boolean pausedByHide;
	Image[] promoImages;

	// Player motion.
	int velocityY, airSpeed, jumps, actionTimer, dropTimer;
	boolean onGround, crouching;

	public GameState(MainCanvas canvas) {
		this.canvas = canvas;
		new SoundPlayer();
		loadArt();
		texts = parse("/texts.txt");
		hintTexts = texts[9][0];
		for (int i = 0; i < textIndices.length; i++) {
			textIndices[i] = (byte) i;
			charmList[i] = (byte) i;
		}
		for (int i = 0; i < recordPages.length; i++) {
			recordPages[i] = (byte) i;
		}
		for (int i = 0; i < layoutIndices.length; i++) {
			layoutIndices[i] = (byte) i;
		}
		vars[22] = -1;
		vars[34] = readStore(backupFileName) != null ? 1 : 0;
		loadPayments();
		screenState[0] = S_TITLE;
	}

	// ---------------------------------------------------------------- data files

	/**
	 * Reads a data file of blocks: a line "=A.B" opens block [A][B], each following line is one
	 * entry and "|" splits it into fields. The result is indexed [A][B][entry][field].
	 */
	static String[][][][] parse(String name) {
		String text;
		try {
			text = new String(GameCanvas.read(name), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(name);
		}
		Hashtable blocks = new Hashtable();
		int[] counts = new int[64];
		int maxA = 0;
		Vector current = null;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0) {
				continue;
			}
			if (line.charAt(0) == '=') {
				int dot = line.indexOf('.');
				int a = Integer.parseInt(line.substring(1, dot));
				int b = Integer.parseInt(line.substring(dot + 1));
				current = new Vector();
				blocks.put(new Integer(a * 1000 + b), current);
				maxA = Math.max(maxA, a);
				counts[a] = Math.max(counts[a], b + 1);
			} else {
				current.addElement(split(line, '|'));
			}
		}
		String[][][][] result = new String[maxA + 1][][][];
		for (int a = 0; a <= maxA; a++) {
			result[a] = new String[counts[a]][][];
			for (int b = 0; b < counts[a]; b++) {
				Vector entries = (Vector) blocks.get(new Integer(a * 1000 + b));
				if (entries != null) {
					result[a][b] = new String[entries.size()][];
					entries.copyInto(result[a][b]);
				}
			}
		}
		return result;
	}

	static String[] split(String line, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = line.indexOf(separator, start)) >= 0) {
			parts.addElement(line.substring(start, end).trim());
			start = end + 1;
		}
		parts.addElement(line.substring(start).trim());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static short[] numbers(String field) {
		String[] words = split(field, ' ');
		short[] result = new short[words.length];
		for (int i = 0; i < words.length; i++) {
			result[i] = Short.parseShort(words[i]);
		}
		return result;
	}

	/**
	 * Sheet s has images /s{s}_{k}.png and, in /sheets.txt, blocks [s][2] parts {image, x, y, w, h},
	 * [s][0] frame sets of {part, offsetX, offsetY[, transform]} ("-" is empty) and [s][1]
	 * animations whose steps are {sheet, frame set[, 1 = world position]}.
	 */
	void loadArt() {
		String[][][][] sheets = parse("/sheets.txt");
		for (int s = 0; s < images.length; s++) {
			Vector loaded = new Vector();
			try {
				while (true) {
					loaded.addElement(Image.createImage("/s" + s + "_" + loaded.size() + ".png"));
				}
			} catch (Exception e) {
			}
			images[s] = new Image[loaded.size()];
			loaded.copyInto(images[s]);
			if (s >= sheets.length || sheets[s] == null) {
				continue;
			}
			for (int kind = 0; kind < sheets[s].length; kind++) {
				String[][] rows = sheets[s][kind];
				if (rows == null) {
					continue;
				}
				short[][][] table = new short[rows.length][][];
				for (int r = 0; r < rows.length; r++) {
					table[r] = new short[rows[r][0].equals("-") ? 0 : rows[r].length][];
					for (int f = 0; f < table[r].length; f++) {
						short[] values = numbers(rows[r][f]);
						table[r][f] = values;
						if (kind == 0 && values.length < 4) {
							table[r][f] = new short[] {values[0], values[1], values[2], 0};
						}
					}
				}
				if (kind == 0) {
					fIndex[s] = table;
				} else if (kind == 1) {
					cIndex[s] = table;
				} else {
					dIndex[s] = new short[table.length][];
					for (int r = 0; r < table.length; r++) {
						dIndex[s][r] = table[r][0];
					}
				}
			}
			// Each actor's box for PathFinder is the first part of each of its frame sets.
			if (s >= 1 && s <= 25 && fIndex[s] != null) {
				unitBounds[s] = new short[fIndex[s].length][];
				for (int f = 0; f < fIndex[s].length; f++) {
					short[] part = fIndex[s][f][0];
					short[] size = dIndex[s][part[0]];
					unitBounds[s][f] = new short[] {part[1], part[2], (short) (part[1] + size[3]), (short) (part[2] + size[4])};
				}
			}
		}
		promoImages = images[35];
		loadBarImage = images[34][1];
		for (int i = 0; i < 3; i++) {
			splashIcons[i][0] = images[36][2 * i];
			splashIcons[i][1] = images[36][2 * i + 1];
		}
		uiSprite.animations = cIndex[27];
		titleSprite.animations = cIndex[33];
		eventSprite.animations = cIndex[32];
	}

	// ---------------------------------------------------------------- input

	public void keyDown(int key) {
		synchronized (keyQueue) {
			if (keyCount < keyQueue.length) {
				keyQueue[keyCount++] = key;
			}
		}
	}

	public void keyUp() {
	}

	public void setKeyState(int key, int state) {
		int bit = heldBit(key);
		if (state == 1) {
			heldKeys |= bit;
		} else {
			heldKeys &= ~bit;
		}
	}

	static int heldBit(int key) {
		switch (key) {
		case '4':
		case K_LEFT:
			return 1;
		case '6':
		case K_RIGHT:
			return 2;
		case '8':
		case K_DOWN:
			return 4;
		default:
			return 0;
		}
	}

	static boolean isUp(int key) {
		return key == '2' || key == K_UP;
	}

	static boolean isDown(int key) {
		return key == '8' || key == K_DOWN;
	}

	static boolean isLeft(int key) {
		return key == '4' || key == K_LEFT;
	}

	static boolean isRight(int key) {
		return key == '6' || key == K_RIGHT;
	}

	static boolean isSelect(int key) {
		return key == '5' || key == K_FIRE || key == K_SOFT_LEFT;
	}

	/** Moves a list cursor {absolute, row in the 3-row window, window top} over count entries. */
	static void moveCursor(byte[] c, int step, int count) {
		int abs = c[0] + step;
		if (abs < 0 || abs >= count) {
			return;
		}
		c[0] = (byte) abs;
		if (abs < c[2]) {
			c[2] = (byte) abs;
		} else if (abs > c[2] + 2) {
			c[2] = (byte) (abs - 2);
		}
		c[1] = (byte) (abs - c[2]);
	}

	/** Hidden (a call, another screen), a game in play waits in the pause menu until shown again. */
	public void pause() {
		if (screenState[0] == S_PLAY) {
			openPause();
			pausedByHide = true;
		}
	}

	public void resume() {
		if (pausedByHide && screenState[0] == S_PAUSE) {
			screenState[0] = S_PLAY;
		}
		pausedByHide = false;
	}

	// ---------------------------------------------------------------- the tick

	public void update() {
		tick++;
		int key = 0;
		synchronized (keyQueue) {
			if (keyCount > 0) {
				key = keyQueue[0];
				System.arraycopy(keyQueue, 1, keyQueue, 0, --keyCount);
			}
		}
		switch (screenState[0]) {
		case S_TITLE:
			updateTitle(key);
			break;
		case S_SETTINGS:
			if (isLeft(key) || isDown(key) || isRight(key) || isUp(key)) {
				SoundPlayer.adjustVolume((byte) 1, isRight(key) || isUp(key));
			} else if (key == K_SOFT_RIGHT) {
				SoundPlayer.saveState();
				screenState[0] = returnScreen;
				if (musicId >= 0) {
					stopMusic();
					playMusic();
				}
			}
			break;
		case S_HELP:
			if (isLeft(key) || isRight(key)) {
				helpPage = 1 - helpPage;
			} else if (key == K_SOFT_RIGHT) {
				screenState[0] = returnScreen;
			}
			break;
		case S_ABOUT:
			if (key == K_SOFT_RIGHT) {
				screenState[0] = S_TITLE;
			}
			break;
		case S_SPLASH:
			if (key == K_SOFT_LEFT) {
				canvas.openUrl(canvas.midlet.getAppProperty("Demo-URL"));
			} else if (key == K_SOFT_RIGHT) {
				canvas.stop();
			}
			break;
		case S_LOADING:
			updateLoading();
			break;
		case S_PLAY:
			updatePlay(key);
			break;
		case S_PAUSE:
			updatePause(key);
			break;
		case S_MAP:
			if (key == K_SOFT_RIGHT || key == '0') {
				screenState[0] = S_PAUSE;
			}
			break;
		case S_GAMEOVER:
			updateGameOver(key);
			break;
		case S_SHOP:
		case S_ENCHANT:
			updateShop(key);
			break;
		case S_QUEST:
			updateOffer(key);
			break;
		case S_BOSSINFO:
			if (isLeft(key) || isRight(key)) {
				bossInfo = (byte) (12 + (bossInfo - 12 + (isRight(key) ? 1 : 7)) % 8);
			} else if (key == K_SOFT_RIGHT) {
				screenState[0] = S_PAUSE;
			}
			break;
		case S_GUIDE:
			updateGuide(key);
			break;
		case S_POINTS:
		case S_LOGIN:
		case S_RULES:
		case S_UPLOAD:
		case S_UPLOADED:
			updatePoints(key);
			break;
		case S_CREDITS:
			if (key == '0' || ++loadStep > 400) {
				stopMusic();
				vars[73] = 1;
				screenState[0] = S_TITLE;
			}
			break;
		default:
			break;
		}
	}

	void updateTitle(int key) {
		if (key == 0) {
			return;
		}
		if (vars[73] == 0) {
			vars[73] = 1;
			return;
		}
		int[] menu = vars[34] > 0 ? MENU_WITH_SAVE : MENU;
		if (titleMode == 1) {
			if (key == K_SOFT_LEFT) {
				titleMode = 0;
				new RecordStoreHelper(backupFileName).delete();
				vars[34] = 0;
				startLoading(false);
			} else if (key == K_SOFT_RIGHT) {
				titleMode = 0;
			}
			return;
		}
		if (isUp(key)) {
			titleState[0][0] = (byte) ((titleState[0][0] + menu.length - 1) % menu.length);
		} else if (isDown(key)) {
			titleState[0][0] = (byte) ((titleState[0][0] + 1) % menu.length);
		} else if (isSelect(key)) {
			returnScreen = S_TITLE;
			switch (menu[titleState[0][0]]) {
			case 1:
				if (vars[34] > 0) {
					titleMode = 1;
				} else {
					startLoading(false);
				}
				break;
			case 2:
				startLoading(true);
				break;
			case 3:
				screenState[0] = S_SETTINGS;
				break;
			case 4:
				helpPage = 0;
				screenState[0] = S_HELP;
				break;
			case 5:
				screenState[0] = S_ABOUT;
				break;
			case 7:
				cursor[0][0] = 0;
				guidePage = -1;
				screenState[0] = S_GUIDE;
				break;
			case 8:
				if (charmData == null && vars[34] > 0) {
					// No game loaded yet: the saved one is read in, as Continue would, but stays silent.
					for (int area = 0; area < 22; area++) {
						layOutArea(area);
					}
					loadGame();
					stopMusic();
				}
				pointValues[0] = points();
				pointValues[1] = playTime[0] * 60 + playTime[1] / 750;
				screenState[0] = S_POINTS;
				break;
			case 6:
				canvas.loadTimer = 0;
				splashIndex = 0;
				screenState[0] = S_SPLASH;
				break;
			default:
				break;
			}
		}
	}

	void startLoading(boolean fromSave) {
		continuing = fromSave;
		loadStep = 0;
		screenState[0] = S_LOADING;
	}

	/** One area's rooms are worked out each tick; after the 22nd the saved game or a new one starts. */
	void updateLoading() {
		layOutArea(loadStep++);
		if (loadStep == 22) {
			screenState[0] = S_PLAY;
			if (!continuing || !loadGame()) {
				newGame();
			}
		}
	}

	void updatePause(int key) {
		if (isUp(key)) {
			pauseIndex[0] = (byte) ((pauseIndex[0] + PAUSE_CODES.length - 1) % PAUSE_CODES.length);
		} else if (isDown(key)) {
			pauseIndex[0] = (byte) ((pauseIndex[0] + 1) % PAUSE_CODES.length);
		} else if (key == K_SOFT_RIGHT) {
			screenState[0] = S_PLAY;
		} else if (isSelect(key)) {
			int code = PAUSE_CODES[pauseIndex[0]];
			returnScreen = S_PAUSE;
			if (code == S_HELP) {
				helpPage = 0;
			}
			if (code == S_TITLE) {
				stopMusic();
				vars[73] = 1;
				titleState[0][0] = 0;
			}
			if (code == 33 && itemCounts[0] == 1) {
				openShop(true);
			}
			if (code == 31) {
				if (activated()) {
					screenState[0] = S_BOSSINFO;
				} else {
					openOffer(0);
				}
			}
			if (code != 31 && code != 33) {
				screenState[0] = code;
			}
		}
	}

	void openPause() {
		pauseIndex[0] = 3;
		screenState[0] = S_PAUSE;
	}

	// ---------------------------------------------------------------- rooms

	/**
	 * Works out an area from GameData.roomDoors, whose rows are the rooms' doors {cellX, cellY,
	 * flags} (8 on a cell's right edge, 4 on its left). A room spans the cells its doors name. Rooms
	 * join in list order: each room after the first takes the latest still-open door of an earlier
	 * room that faces one of its own doors. The map places each room beside the door it joins.
	 */
	void layOutArea(int area) {
		byte[][] doors = roomDoors[area];
		int count = doors.length;
		roomSizes[area] = new byte[count * 2];
		areaData[area] = new byte[count][2][10];
		rooms[area] = new byte[count * 4];
		visited[area] = new byte[count];
		links[area] = new int[count][];
		int[] open = new int[64];
		int openCount = 0;
		for (int r = 0; r < count; r++) {
			int width = 1;
			int height = 1;
			links[area][r] = new int[doors[r].length / 3];
			for (int d = 0; d < doors[r].length; d += 3) {
				width = Math.max(width, doors[r][d] + 1);
				height = Math.max(height, doors[r][d + 1] + 1);
				links[area][r][d / 3] = -1;
			}
			roomSizes[area][2 * r] = (byte) width;
			roomSizes[area][2 * r + 1] = (byte) height;
			rooms[area][4 * r] = (byte) r;
			int entry = -1;
			for (int j = openCount - 1; j >= 0 && r > 0 && entry < 0; j--) {
				int room = open[j] >> 4;
				int door = (open[j] & 15) * 3;
				int side = doors[room][door + 2] == 8 ? 4 : 8;
				for (int d = 0; d < doors[r].length && entry < 0; d += 3) {
					if (doors[r][d + 2] == side) {
						entry = d / 3;
						links[area][room][door / 3] = r << 4 | entry;
						links[area][r][entry] = open[j];
						rooms[area][4 * r + 1] = (byte) (rooms[area][4 * room + 1] + doors[room][door] + (side == 4 ? 1 : -1) - doors[r][d]);
						rooms[area][4 * r + 2] = (byte) (rooms[area][4 * room + 2] + doors[room][door + 1] - doors[r][d + 1]);
						System.arraycopy(open, j + 1, open, j, --openCount - j);
					}
				}
			}
			for (int d = doors[r].length / 3 - 1; d >= 0; d--) {
				if (d != entry) {
					open[openCount++] = r << 4 | d;
				}
			}
		}
		// The boss keeps the last room of its area, a portal stands halfway and the second room saves.
		int boss = Gfx.indexOfByte((byte) area, BOSS_AREAS);
		markers[0][area] = boss >= 0 ? new byte[] {(byte) (count - 1)} : new byte[0];
		if (boss >= 0) {
			areaData[area][count - 1][1][1] = (byte) (12 + boss);
		}
		// The weapon the SMS offers 5 and 6 sell here: its attack in percent and its three charms.
		areaData[area][0][1][6] = 120;
		for (int i = 0; i < 3; i++) {
			areaData[area][0][1][7 + i] = (byte) (3 * i + 1 + (area % 3));
		}
		markers[1][area] = new byte[] {(byte) (count / 2)};
		markers[2][area] = new byte[] {(byte) (count > 1 ? 1 : 0)};
	}

	/**
	 * Builds the current room's tiles from its size and doors: a solid floor, ceiling and walls,
	 * a one-way floor for every storey above the first, three one-way steps in every cell, and an
	 * opening in the wall at each door that leads somewhere. Both the collision grid
	 * (code >> 3 = type) and the drawTileLayer triples {column, row, part << 3} come from it.
	 */
	void buildRoom() {
		int width = roomSizes[currentArea][2 * currentRoom];
		int height = roomSizes[currentArea][2 * currentRoom + 1];
		int cols = width * CELL_COLS;
		int rows = height * CELL_ROWS;
		tiles = new short[cols][rows];
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				tiles[c][r] = c == 0 || c == cols - 1 || r == 0 || r == rows - 1 ? SOLID : EMPTY;
			}
		}
		for (int k = 0; k < height; k++) {
			for (int c = 1; c < cols - 1 && k > 0; c++) {
				tiles[c][k * CELL_ROWS] = PLATFORM;
			}
			for (int cx = 0; cx < width; cx++) {
				for (int step = 1; step <= 3; step++) {
					int left = cx * CELL_COLS + (step == 2 ? 6 : 2);
					for (int c = left; c < left + 4; c++) {
						tiles[c][k * CELL_ROWS + 4 * step] = PLATFORM;
					}
				}
			}
		}
		byte[] doors = roomDoors[currentArea][currentRoom];
		for (int d = 0; d < doors.length; d += 3) {
			if (links[currentArea][currentRoom][d / 3] < 0) {
				continue;
			}
			int c = doors[d + 2] == 8 ? doors[d] * CELL_COLS + CELL_COLS - 1 : doors[d] * CELL_COLS;
			int floor = doors[d + 1] * CELL_ROWS;
			for (int r = floor; r <= floor + 5; r++) {
				tiles[c][r] = r == floor ? (floor == 0 ? SOLID : PLATFORM) : EMPTY;
			}
		}
		solidTiles = new short[cols][];
		Vector triples = new Vector();
		for (int c = 0; c < cols; c++) {
			solidTiles[c] = new short[rows];
			for (int r = 0; r < rows; r++) {
				solidTiles[c][r] = tiles[c][r] == PLATFORM ? EMPTY : tiles[c][r];
				// A one-way floor holds at the bottom edge of its cell, so it is drawn a row lower.
				if (tiles[c][r] != EMPTY) {
					triples.addElement(new short[] {(short) c, (short) (tiles[c][r] == PLATFORM ? r - 1 : r), (short) (tiles[c][r] == PLATFORM ? 1 << 3 : 0)});
				}
			}
		}
		tileLayer = new short[triples.size() * 3];
		for (int i = 0; i < triples.size(); i++) {
			System.arraycopy((short[]) triples.elementAt(i), 0, tileLayer, i * 3, 3);
		}
		mapWidth = cols * tileWidth;
		mapHeight = rows * tileHeight;
	}

	void enterRoom(int room, int x, int y) {
		currentRoom = room;
		buildRoom();
		player.posX = x;
		player.posY = y;
		velocityY = 0;
		airSpeed = 0;
		boolean first = visited[currentArea][room] == 0;
		if (first) {
			visited[currentArea][room] = 1;
			int seen = 0;
			for (int r = 0; r < visited[currentArea].length; r++) {
				seen += visited[currentArea][r];
			}
			mapPercent[currentArea] = seen * 100 / visited[currentArea].length;
		}
		spawnEnemies();
		props.removeAllElements();
		if (Gfx.indexOfByte((byte) room, markers[1][currentArea]) >= 0) {
			props.addElement(newActor(PORTAL, mapWidth - 80, 21, 1));
		}
		if (Gfx.indexOfByte((byte) room, markers[2][currentArea]) >= 0) {
			PlayerSprite crystal = newActor(PORTAL, 80, 21, 1);
			crystal.actions[0] = 1;
			crystal.frameIndices[0] = 1;
			props.addElement(crystal);
		}
		if (currentArea == 0 && room == 0) {
			props.addElement(newActor(MERCHANT, 200, 21, 1));
		}
		placeCamera();
		if (first && screenState[0] == S_PLAY) {
			startNextEvent(room);
		}
		if (first && bosses != null && itemCounts[18 + guardianOf(bosses[0].type)] == 0) {
			// Before a boss fight the guardian weapon is offered by SMS: offer 5 for the first four bosses, 6 after.
			vars[85] = guardianOf(bosses[0].type);
			openOffer(bosses[0].type < 16 ? 5 : 6);
		}
	}

	/** Touching a prop: which one, or null. */
	PlayerSprite touchedProp() {
		for (int i = 0; i < props.size(); i++) {
			PlayerSprite prop = (PlayerSprite) props.elementAt(i);
			if (checkContact(player, prop, 0, 0, false) < CONTACT_NONE) {
				return prop;
			}
		}
		return null;
	}

	/**
	 * 5 at a prop: the merchant opens the shop; the save crystal saves and heals; a closed
	 * portal opens, an open one takes the player on to the next area, offering the arena first
	 * when the next area is one.
	 */
	boolean useProp(PlayerSprite prop) {
		if (prop.type == MERCHANT) {
			openShop(false);
		} else if (prop.actions[0] == 1) {
			player.hp[0] = player.hp[1];
			player.mp[0] = player.mp[1];
			saveGame();
			startEvent(129);
		} else if (portals[currentArea][0] == 0) {
			portals[currentArea][0] = 1;
			startEvent(128);
		} else {
			int next = nextArea(currentArea);
			if (Gfx.indexOfByte((byte) next, ARENAS) >= 0) {
				arenaArea[0] = next;
				player.gold[1] = 500 * (Gfx.indexOfByte((byte) next, ARENAS) + 1);
				startEvent(160);
			} else {
				travel(next);
			}
		}
		return true;
	}

	static int nextArea(int area) {
		return (area + 1) % 22;
	}

	/** Arrives at the portal of another area, which stays closed until 5 opens it. */
	void travel(int area) {
		int room = markers[1][area][0];
		currentArea = area;
		vars[51] = 0;
		vars[97] = 0;
		int width = roomSizes[area][2 * room] * CELL_W;
		enterArea(area, room);
		player.posX = width - 80;
		placeCamera();
	}

	/**
	 * Enters an area's room at its first cell, starting the area's music and, the first time, its
	 * greeting, after which the room's own first-visit event follows (endEvent).
	 */
	void enterArea(int area, int room) {
		currentArea = area;
		if (firedEvents[48 + area] == 0 && currentEvent == 0) {
			startEvent(48 + area);
		}
		enterRoom(room, 120, 22);
		playMusic();
	}

	/** The area's tune, pairTable[area][0], as /bgm{n}.mid through SoundPlayer. */
	void playMusic() {
		int id = pairTable[currentArea][0];
		if (id != musicId) {
			stopMusic();
			music = SoundPlayer.createPlayer("/bgm" + id + ".mid", 1);
			SoundPlayer.startPlayer(music, 1, id, -1, 0);
			musicId = id;
		}
	}

	void stopMusic() {
		SoundPlayer.closePlayer(music, 1);
		music = null;
		musicId = -1;
	}

	/** Leaving through a door's opening enters the room it leads to, at the door it joins. */
	void checkDoors() {
		int side;
		if (player.posX < 10) {
			side = 4;
		} else if (player.posX >= mapWidth - 10) {
			side = 8;
		} else {
			return;
		}
		byte[] doors = roomDoors[currentArea][currentRoom];
		for (int d = 0; d < doors.length; d += 3) {
			int link = links[currentArea][currentRoom][d / 3];
			if (doors[d + 2] == side && doors[d + 1] == player.posY / CELL_H && link >= 0) {
				int room = link >> 4;
				byte[] target = roomDoors[currentArea][room];
				int door = (link & 15) * 3;
				int width = roomSizes[currentArea][2 * room] * CELL_W;
				player.direction = (byte) (side == 8 ? PathFinder.FACING_RIGHT : PathFinder.FACING_LEFT);
				enterRoom(room, target[door + 2] == 8 ? width - 30 : 30, target[door + 1] * CELL_H + 22);
				return;
			}
		}
	}

	void placeCamera() {
		scrollX = Math.max(0, Math.min(player.posX - 120, mapWidth - 240));
		scrollY = Math.max(0, Math.min(player.posY - 80, mapHeight - 260));
		player.x = player.posX;
		player.y = player.posY;
	}

	// ---------------------------------------------------------------- play

	void newGame() {
		player = new PlayerState();
		player.type = PLAYER;
		player.groupId = PLAYER;
		player.active = true;
		player.hp = new int[] {100, 100};
		player.mp = new int[] {40, 40};
		player.level = new int[] {1, 30};
		player.exp = new int[] {0, expForLevel(1)};
		player.gold = new int[] {100, 0};
		weaponData = new byte[10][];
		weaponCount = 0;
		weaponExp = new int[10];
		weaponAttack = new int[10];
		itemCounts = new int[28];
		collected = new byte[10];
		for (int t = 0; t < startWeapons.length; t++) {
			if (startWeapons[t] == 1) {
				addWeapon(t);
			}
		}
		equip(0);
		charmData = new short[charmTable.length][];
		for (int i = 0; i < charmTable.length; i++) {
			charmData[i] = new short[] {charmTable[i][0], charmTable[i][1]};
		}
		portals = new byte[startPortals.length][];
		for (int i = 0; i < startPortals.length; i++) {
			portals[i] = new byte[] {startPortals[i][0], startPortals[i][1]};
		}
		playTime = new int[2];
		killCount = new int[1];
		records = new int[11];
		mapPercent = new int[22];
		for (int a = 0; a < 22; a++) {
			visited[a] = new byte[visited[a].length];
		}
		vars[22] = -1;
		bosses = null;
		bossDefeated = new byte[8];
		firedEvents = new byte[eventRecords.length];
		currentEvent = 0;
		gameMode[0] = 0;
		currentArea = 0;
		player.direction = PathFinder.FACING_RIGHT;
		musicId = -1;
		enterArea(0, 0);
	}

	static int expForLevel(int level) {
		return 20 * level * level + 30;
	}

	/** A new weapon takes the next slot; one of a type already owned keeps its slot, so there is one of each. */
	int addWeapon(int type) {
		for (int owned = 0; owned < weaponCount; owned++) {
			if (weaponData[owned][1] == type) {
				return owned;
			}
		}
		int slot = weaponCount++;
		weaponData[slot] = new byte[] {1, (byte) type, 0, 0, 0, -1, 0, -1, 0};
		weaponAttack[slot] = weaponStats[type][0];
		weaponExp[slot] = 0;
		collected[type] = 1;
		itemCounts[18 + type]++;
		return slot;
	}

	void equip(int slot) {
		player.weaponSlot = slot;
		player.weaponId = weaponData[slot][1];
		player.weaponLevel = weaponData[slot][2];
		player.attack[0] = 5 + 2 * player.level[0];
		player.attack[1] = player.attack[0] + weaponAttack[slot] * levelMultiplier[player.weaponLevel] / 100 + charmBonus(0);
	}

	public int expToNextLevel(int type, int level) {
		return (level + 1) * (40 + 10 * type);
	}

	public int currentHealItem() {
		for (int id = 12; id <= 14; id++) {
			if (itemCounts[id] > 0) {
				return id;
			}
		}
		return -1;
	}

	public int currentManaItem() {
		for (int id = 15; id <= 16; id++) {
			if (itemCounts[id] > 0) {
				return id;
			}
		}
		return -1;
	}

	void updatePlay(int key) {
		if (++playTime[1] >= HOUR) {
			playTime[1] -= HOUR;
			playTime[0]++;
		}
		if (gameMode[0] == 7) {
			answerPrompt(key);
			return;
		}
		if (gameMode[0] == 8) {
			updateEvent(key);
			return;
		}
		if (Gfx.indexOfByte((byte) currentArea, ARENAS) >= 0) {
			vars[51]++;
		}
		PlayerSprite prop = touchedProp();
		vars[97] = prop != null && prop.type == PORTAL && prop.actions[0] == 0 && portals[currentArea][0] != 0 ? 1 : 0;
		boolean twice = key != 0 && key == lastKey && tick - lastKeyTick <= 6;
		if (key != 0) {
			lastKey = twice ? 0 : key;
			lastKeyTick = tick;
		}
		if (key == K_SOFT_LEFT) {
			openPause();
			return;
		}
		if (key == '0') {
			minimap = !minimap;
		}
		if (key == '9') {
			castMagic();
		}
		movePlayer(key, twice, prop);
		updateFight();
		if (screenState[0] == S_PLAY && gameMode[0] == 0) {
			checkDoors();
		}
		placeCamera();
	}

	/**
	 * 4/6 run, 2 jumps (2 again in the air jumps once more), 1/3 jump sideways, 8 crouches and 8, 8
	 * drops through a one-way floor, 5 attacks (or works the prop the player touches) and 5 then 4
	 * or 6 is a back flip.
	 */
	void movePlayer(int key, boolean twice, PlayerSprite prop) {
		PlayerState p = player;
		int dx = 0;
		crouching = onGround && (heldKeys & 4) != 0;
		if (actionTimer > 0) {
			actionTimer--;
		}
		if (isLeft(key) || isRight(key)) {
			if (p.actions[0] == 4 && actionTimer > 0 && onGround) {
				// 5 then a direction: a back flip away from where the player faces.
				velocityY = JUMP_SPEED - 6;
				airSpeed = p.direction == PathFinder.FACING_RIGHT ? -RUN_SPEED : RUN_SPEED;
				onGround = false;
				setAction(p, 7);
				actionTimer = 6;
			}
		}
		if (!crouching && (p.actions[0] != 7 || onGround)) {
			if ((heldKeys & 1) != 0) {
				dx = -RUN_SPEED;
				p.direction = PathFinder.FACING_LEFT;
			} else if ((heldKeys & 2) != 0) {
				dx = RUN_SPEED;
				p.direction = PathFinder.FACING_RIGHT;
			}
		}
		if (isUp(key) || key == '1' || key == '3') {
			if (onGround) {
				velocityY = JUMP_SPEED;
				jumps = 1;
				onGround = false;
				airSpeed = key == '1' ? -RUN_SPEED : key == '3' ? RUN_SPEED : 0;
				if (key == '1' || key == '3') {
					p.direction = (byte) (key == '1' ? PathFinder.FACING_LEFT : PathFinder.FACING_RIGHT);
				}
			} else if (jumps == 1 && isUp(key)) {
				velocityY = DOUBLE_JUMP_SPEED;
				jumps = 2;
			}
		} else if (isDown(key) && twice && onGround) {
			dropTimer = 4;
		} else if (key == '5' && prop != null) {
			useProp(prop);
		} else if (key == '5' && actionTimer == 0) {
			setAction(p, 4);
			actionTimer = 3;
		}
		if (!onGround && dx == 0) {
			dx = airSpeed;
		}
		if (dropTimer > 0) {
			dropTimer--;
		}
		p.posX += dx;
		if (dx != 0) {
			int[] box = getUnitBounds(p);
			searchTiles(p, box[0], box[1], box[2], box[3], tiles, dx > 0 ? MOVE_RIGHT : MOVE_LEFT, true);
		}
		velocityY = Math.max(velocityY - GRAVITY, -MAX_FALL);
		boolean landed = false;
		for (int i = Math.abs(velocityY); i > 0; i--) {
			p.posY += velocityY > 0 ? 1 : -1;
			int[] box = getUnitBounds(p);
			int hit = searchTiles(p, box[0], box[1], box[2], box[3], dropTimer > 0 ? solidTiles : tiles, velocityY > 0 ? FACING_RIGHT : FACING_LEFT, true);
			if (hit >= CONTACT_OVERLAP && hit < CONTACT_ADJACENT) {
				landed = velocityY < 0;
				velocityY = 0;
				break;
			}
		}
		onGround = landed;
		if (onGround) {
			airSpeed = 0;
			jumps = 0;
		}
		if (actionTimer == 0) {
			setAction(p, !onGround ? 2 : crouching ? 3 : dx != 0 ? 1 : 0);
		}
		animate(p);
	}

	void setAction(Sprite s, int action) {
		if (s.actions[0] != action) {
			s.actions[0] = (byte) action;
			s.frame = 0;
		}
	}

	/** Steps the actor's animation row and keeps frameIndices[0] on the frame set drawn. */
	void animate(Sprite s) {
		short[][] row = cIndex[s.type][s.actions[0]];
		s.frame = (s.frame + 1) % row.length;
		s.frameIndices[0] = row[s.frame][1];
	}

	// ---------------------------------------------------------------- fighting

	static PlayerSprite newActor(int type, int x, int y, int hp) {
		PlayerSprite s = new PlayerSprite();
		s.type = type;
		s.groupId = type;
		s.active = true;
		s.posX = s.x = x;
		s.posY = s.y = y;
		s.hp = new int[] {hp, hp};
		s.frameIndices[0] = 0;
		return s;
	}

	/**
	 * Puts the room's foes in: the boss in its lair until it is beaten, elsewhere one enemy on each
	 * storey of every cell but the first, of a type that rises with the area. Save and start rooms
	 * stay empty.
	 */
	void spawnEnemies() {
		enemies.removeAllElements();
		drops.removeAllElements();
		bolts.removeAllElements();
		bosses = null;
		vars[22] = -1;
		int boss = areaData[currentArea][currentRoom][1][1];
		if (boss >= 12 && bossDefeated[boss - 12] == 0) {
			PlayerSprite b = newActor(boss, mapWidth - 120, 21, 300 + 250 * (boss - 12));
			b.rank = 12 + 8 * (boss - 12);
			b.direction = PathFinder.FACING_LEFT;
			bosses = new PlayerSprite[] {b};
			vars[22] = 0;
			bossTimer = 0;
			return;
		}
		if (currentRoom == 0 || Gfx.indexOfByte((byte) currentRoom, markers[2][currentArea]) >= 0) {
			return;
		}
		int width = roomSizes[currentArea][2 * currentRoom];
		int height = roomSizes[currentArea][2 * currentRoom + 1];
		for (int cx = width == 1 ? 0 : 1; cx < width; cx++) {
			for (int k = 0; k < height; k++) {
				int type = 1 + (currentArea + cx + k) % 11;
				PlayerSprite e = newActor(type, cx * CELL_W + CELL_W / 2, k == 0 ? 21 : k * CELL_H + 2, 20 + 12 * type + 10 * currentArea);
				e.rank = 4 + 2 * type + 2 * currentArea;
				e.direction = PathFinder.FACING_LEFT;
				enemies.addElement(e);
			}
		}
	}

	/** The damage a hit with the equipped weapon does. */
	int weaponDamage() {
		return weaponAttack[player.weaponSlot] * levelMultiplier[player.weaponLevel] / 100 + player.attack[0] + charmBonus(0);
	}

	void castMagic() {
		if (vars[6] <= 0) {
			if (player.mp[0] < MAGIC_COST) {
				return;
			}
			player.mp[0] -= MAGIC_COST;
		}
		boolean right = player.direction == PathFinder.FACING_RIGHT;
		PlayerSprite bolt = newActor(BOLT, player.posX + (right ? 14 : -14), player.posY + 6, 1);
		bolt.direction = player.direction;
		bolt.timer = 20;
		bolts.addElement(bolt);
		setAction(player, 5);
		actionTimer = 2;
	}

	/** Enemies walk at the player, the player's blows, bolts and touches land, and drops are picked up. */
	void updateFight() {
		PlayerState p = player;
		if (p.counter > 0) {
			p.counter--;
		}
		if (vars[6] > 0) {
			vars[6]--;
		}
		Vector foes = new Vector();
		for (int i = 0; i < enemies.size(); i++) {
			foes.addElement(enemies.elementAt(i));
		}
		if (bosses != null) {
			foes.addElement(bosses[0]);
			bossTimer++;
		}
		// The blow lands on the tick the attack starts.
		boolean swinging = p.actions[0] == 4 && p.frame == 1;
		int[] reach = null;
		if (swinging) {
			int[] box = getUnitBounds(p);
			reach = new int[] {p.direction == PathFinder.FACING_RIGHT ? box[0] + box[2] : box[0] - 30, box[1] - 10, 30, 30};
		}
		for (int i = 0; i < foes.size(); i++) {
			PlayerSprite e = (PlayerSprite) foes.elementAt(i);
			walk(e);
			if (e.counter > 0) {
				e.counter--;
			}
			int[] box = getUnitBounds(e);
			if (reach != null && e.counter == 0 && checkCollision(reach[0], reach[1], reach[2], reach[3], box[0], box[1], box[2], box[3], 0) == CONTACT_OVERLAP) {
				hit(e, weaponDamage());
				gainWeaponExp();
			}
			for (int j = bolts.size() - 1; j >= 0 && e.hp[0] > 0; j--) {
				PlayerSprite bolt = (PlayerSprite) bolts.elementAt(j);
				if (checkContact(bolt, e, 0, 0, false) < CONTACT_NONE) {
					bolts.removeElementAt(j);
					hit(e, (p.attack[1] - charmBonus(0)) * 3 / 2 + charmBonus(1));
				}
			}
			if (e.hp[0] > 0 && p.counter == 0 && checkContact(p, e, 0, 0, false) < CONTACT_NONE) {
				hurt(e.rank);
			}
		}
		for (int j = bolts.size() - 1; j >= 0; j--) {
			PlayerSprite bolt = (PlayerSprite) bolts.elementAt(j);
			bolt.posX += bolt.direction == PathFinder.FACING_RIGHT ? 12 : -12;
			bolt.x = bolt.posX;
			if (--bolt.timer <= 0 || bolt.posX < 20 || bolt.posX > mapWidth - 20) {
				bolts.removeElementAt(j);
			}
		}
		for (int j = drops.size() - 1; j >= 0; j--) {
			PlayerSprite drop = (PlayerSprite) drops.elementAt(j);
			if (checkContact(p, drop, 0, 0, false) < CONTACT_NONE) {
				drops.removeElementAt(j);
				pickUp(drop.rank);
			}
		}
		if (p.hp[0] <= 0 && screenState[0] == S_PLAY) {
			gameOverMode = itemCounts[8] > 0 ? 1 : 0;
			screenState[0] = S_GAMEOVER;
		}
	}

	/** A foe walks toward the player when near, else back and forth, turning at walls. */
	void walk(PlayerSprite e) {
		int speed = e.type >= 12 ? 3 : 2;
		if (Math.abs(player.posX - e.posX) < 200 && Math.abs(player.posY - e.posY) < 60) {
			e.direction = (byte) (player.posX < e.posX ? PathFinder.FACING_LEFT : PathFinder.FACING_RIGHT);
		} else if (++e.timer % 40 == 0) {
			e.direction = (byte) (3 - e.direction);
		}
		e.posX += e.direction == PathFinder.FACING_RIGHT ? speed : -speed;
		int[] box = getUnitBounds(e);
		int wall = searchTiles(e, box[0], box[1], box[2], box[3], tiles, e.direction == PathFinder.FACING_RIGHT ? MOVE_RIGHT : MOVE_LEFT, true);
		if (wall >= CONTACT_OVERLAP && wall < CONTACT_ADJACENT) {
			e.direction = (byte) (3 - e.direction);
		}
		e.x = e.posX;
		e.y = e.posY;
	}

	void hurt(int damage) {
		player.hp[0] = Math.max(0, player.hp[0] - Math.max(1, damage - charmBonus(2) / 5));
		player.counter = HURT_TICKS;
	}

	/** Whether the equipped weapon carries the charm. */
	boolean charmOn(int charm) {
		byte[] w = weaponData[player.weaponSlot];
		for (int i = 3; i < 9; i += 2) {
			if (w[i] == 1 && w[i + 1] == charm) {
				return true;
			}
		}
		return false;
	}

	/** The values of the kind's charms (0 Атака, 1 Маг. Атака, 2 Защита, 3 Вампиризм, 4 Доп. Опыт, 5 Удача) on the equipped weapon. */
	int charmBonus(int kind) {
		int sum = 0;
		for (int charm = 3 * kind; charm < 3 * kind + 3; charm++) {
			sum += charmOn(charm) ? charmTable[charm][1] : 0;
		}
		return sum;
	}

	void hit(PlayerSprite e, int damage) {
		e.counter = 4;
		e.hp[0] -= damage;
		player.hp[0] = Math.min(player.hp[1], player.hp[0] + damage * charmBonus(3) / 100);
		if (e.hp[0] > 0) {
			return;
		}
		if (e.type >= 12) {
			defeatBoss(e.type);
			return;
		}
		enemies.removeElement(e);
		killCount[0]++;
		int exp = 5 + 3 * e.type + 2 * currentArea;
		gainExp(Gfx.indexOfByte((byte) currentArea, ARENAS) >= 0 ? exp * 5 : exp);
		player.gold[0] += 2 + e.type;
		int roll = (int) ((tick * 7919L + killCount[0] * 104729L) % 100);
		// Удача raises the chance of a drop by its percentage: past 100, the rest is the chance of one more.
		for (int chance = 100 + charmBonus(5); chance > roll; chance -= 100) {
			int item = dropFor(e.type, roll);
			if (item >= 0) {
				PlayerSprite drop = newActor(DROP, e.posX, e.posY, 1);
				drop.rank = item;
				drops.addElement(drop);
			}
		}
		unlockCharms();
	}

	/**
	 * What a killed enemy of the type leaves: dropWeights[type] weighs seven outcomes; 0 is
	 * nothing, 1..4 draw from dropTables[0..3] by their weights, 5 and 6 are the type's own two
	 * items in plantStages[type][0]. roll is 0..99.
	 */
	int dropFor(int type, int roll) {
		int outcome = pick(dropWeights[type], roll);
		if (outcome >= 1 && outcome <= 4) {
			byte[][] table = dropTables[outcome - 1];
			return table[0][pick(table[1], (roll * 37 + 11) % 100)];
		}
		return outcome >= 5 ? plantStages[type][0][outcome - 5] : -1;
	}

	static int pick(byte[] weights, int roll) {
		for (int i = 0; i < weights.length; i++) {
			roll -= weights[i];
			if (roll < 0) {
				return i;
			}
		}
		return 0;
	}

	/** Items 9..11 are gold; anything else goes into the bag. */
	void pickUp(int item) {
		if (item >= 9 && item <= 11) {
			player.gold[0] += item == 9 ? 10 : item == 10 ? 50 : 200;
		} else {
			itemCounts[item]++;
		}
		unlockCharms();
	}

	/** Experience raises the level while it lasts, up to the cap in level[1]; each level adds hp and mp. */
	void gainExp(int amount) {
		PlayerState p = player;
		p.exp[0] += amount + amount * charmBonus(4) / 100;
		while (p.exp[0] >= p.exp[1] && p.level[0] < p.level[1]) {
			p.exp[0] -= p.exp[1];
			p.level[0]++;
			p.exp[1] = expForLevel(p.level[0]);
			p.hp[1] += 10;
			p.mp[1] += 5;
			p.hp[0] = p.hp[1];
			p.mp[0] = p.mp[1];
		}
		if (p.level[0] >= p.level[1]) {
			p.exp[0] = Math.min(p.exp[0], p.exp[1]);
		}
		equip(p.weaponSlot);
	}

	/** A hit with the weapon adds to its experience; levels 2 and 4 open its second and third charm slot. */
	void gainWeaponExp() {
		int slot = player.weaponSlot;
		byte[] w = weaponData[slot];
		if (w[2] >= 4) {
			return;
		}
		if (++weaponExp[slot] >= expToNextLevel(w[1], w[2])) {
			weaponExp[slot] = 0;
			w[2]++;
			if (w[2] == 2 || w[2] == 4) {
				w[3 + w[2]] = 0;
			}
			equip(slot);
		}
	}

	/**
	 * A beaten boss: the fight time is kept when best for bosses 16..19, its guardian weapon
	 * (plantStages[boss][0][0] - 18) is offered, and the last boss ends the game.
	 */
	void defeatBoss(int boss) {
		bossDefeated[boss - 12] = 1;
		bosses = null;
		vars[22] = -1;
		killCount[0]++;
		gainExp(100 * (boss - 10));
		if (boss >= 16) {
			int r = 5 + boss - 16;
			if (records[r] == 0 || bossTimer < records[r]) {
				records[r] = bossTimer;
			}
		}
		unlockCharms();
		if (boss == 19) {
			loadStep = 0;
			screenState[0] = S_CREDITS;
			return;
		}
		int weapon = plantStages[boss][0][0] - 18;
		if (weapon >= 0 && weapon <= 9 && itemCounts[18 + weapon] == 0) {
			vars[12] = weaponCount;
			weaponAttack[weaponCount] = weaponStats[weapon][0];
			currentEvent = 116 + weapon;
			gameMode[0] = 7;
		}
	}

	/** Yes (5, fire or the left softkey) or no (the right softkey) to the prompt on screen. */
	void answerPrompt(int key) {
		if (!isSelect(key) && key != K_SOFT_RIGHT) {
			return;
		}
		boolean yes = key != K_SOFT_RIGHT;
		int event = currentEvent;
		currentEvent = 0;
		gameMode[0] = 0;
		if (event >= 116 && event <= 125 && yes) {
			equip(addWeapon(event - 116));
			unlockCharms();
		} else if (event == 160) {
			answerArena(yes);
		}
	}

	/** Charms whose conditions, the ones the charm screens list, are met become owned. */
	void unlockCharms() {
		PlayerState p = player;
		boolean[] met = new boolean[18];
		met[1] = p.attack[1] >= 100;
		met[2] = records[8] > 0 && records[8] <= THIRTY_SECONDS;
		met[3] = p.mp[1] >= 300;
		met[4] = bossDefeated[0] == 1;
		met[5] = records[7] > 0 && records[7] <= THIRTY_SECONDS;
		met[7] = bossDefeated[1] == 1;
		met[8] = records[6] > 0 && records[6] <= THIRTY_SECONDS;
		met[9] = bossDefeated[2] == 1;
		met[10] = killCount[0] >= thresholds[2];
		met[11] = killCount[0] >= 5 * thresholds[2];
		met[13] = p.level[0] >= 50;
		met[14] = playTime[0] >= 3;
		met[15] = bossDefeated[3] == 1;
		met[16] = p.gold[0] >= limits[1];
		met[17] = records[5] > 0 && records[5] <= THIRTY_SECONDS;
		for (int i = 0; i < met.length; i++) {
			if (met[i]) {
				charmData[i][0] = 1;
			}
		}
	}

	/** Yes pays the fee in gold[1] and enters the arena; no passes it by for the area after it. */
	void answerArena(boolean yes) {
		if (!yes) {
			travel(nextArea(arenaArea[0]));
		} else if (player.gold[0] >= player.gold[1]) {
			player.gold[0] -= player.gold[1];
			travel(arenaArea[0]);
		}
	}

	// ---------------------------------------------------------------- events

	/**
	 * A room's first visit fires the next event of GameData.eventRecords that has not fired yet
	 * and plays in a room (kinds 0, 8 and the dialogues 1..6); the first visit of a save room
	 * shows the next hint (event 167) instead.
	 */
	void startNextEvent(int room) {
		if (currentEvent != 0) {
			return;
		}
		if (Gfx.indexOfByte((byte) room, markers[2][currentArea]) >= 0) {
			startEvent(167);
			return;
		}
		for (int e = 1; e < eventRecords.length; e++) {
			int kind = eventRecords[e][1];
			if (firedEvents[e] == 0 && (kind == 0 || kind == 8 || (kind >= 1 && kind <= 6))) {
				startEvent(e);
				return;
			}
		}
	}

	void startEvent(int event) {
		currentEvent = event;
		firedEvents[event] = 1;
		vars[43] = 0;
		spriteLoop = 0;
		eventLoop = 3;
		eventTimer = 0;
		gameMode[0] = eventRecords[event][1] == 9 ? 7 : 8;
	}

	/** How many lines the event's text set has. */
	int eventLines(int event) {
		int kind = eventRecords[event][1];
		int set = eventRecords[event][2];
		if (kind == 8) {
			return texts[0][0][set].length;
		}
		if (kind == 16) {
			return 1;
		}
		int[] table = {0, 2, 4, 5, 6, 7, 8};
		return texts[kind == 15 ? 3 : table[kind]][set].length;
	}

	/**
	 * Kind 0 plays its animation for a second. Text events open (spriteLoop 0 while the speaker
	 * comes in), show a line, and once eventLoop has run down to 0 a key turns to the next line;
	 * after the last the event ends, and a narration whose column 3 matches the one before it
	 * follows straight on.
	 */
	void updateEvent(int key) {
		int event = currentEvent;
		eventTimer++;
		if (eventRecords[event][1] == 0) {
			if (eventTimer > 12) {
				endEvent(event);
			}
			return;
		}
		if (spriteLoop == 0) {
			if (eventTimer >= 4) {
				spriteLoop = 1;
			}
			return;
		}
		if (eventLoop > 0) {
			eventLoop--;
			return;
		}
		if (isSelect(key)) {
			if (vars[43] + 1 < eventLines(event)) {
				vars[43]++;
				eventLoop = 3;
			} else {
				endEvent(event);
			}
		}
	}

	void endEvent(int event) {
		currentEvent = 0;
		gameMode[0] = 0;
		vars[43] = 0;
		if (event == 167) {
			records[10] = (records[10] + 1) % hintTexts.length;
		}
		int next = event + 1;
		if (next < eventRecords.length && eventRecords[event][1] == 8 && eventRecords[next][1] == 8
				&& eventRecords[next][3] == eventRecords[event][3] && firedEvents[next] == 0) {
			startEvent(next);
		} else if (eventRecords[event][1] == 15) {
			startNextEvent(currentRoom);
		}
	}

	// ---------------------------------------------------------------- saving

	/** Writes the game to GameData's save store (one record) and marks that a save exists. */
	void saveGame() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(currentArea);
			out.writeInt(currentRoom);
			out.writeInt(player.posX);
			out.writeInt(player.posY);
			int[][] stats = savedFigures();
			for (int i = 0; i < stats.length; i++) {
				writeInts(out, stats[i]);
			}
			out.writeInt(weaponCount);
			for (int slot = 0; slot < weaponCount; slot++) {
				out.write(weaponData[slot]);
			}
			out.writeInt(player.weaponSlot);
			for (int i = 0; i < charmData.length; i++) {
				out.writeShort(charmData[i][0]);
			}
			for (int a = 0; a < 22; a++) {
				out.write(visited[a]);
				out.write(portals[a]);
			}
			out.write(collected);
			out.write(bossDefeated);
			out.write(firedEvents);
			writeStore(backupFileName, bytes.toByteArray());
			vars[34] = 1;
		} catch (Exception e) {
		}
	}

	/** The int figures a save holds, in the order it holds them. */
	int[][] savedFigures() {
		return new int[][] {player.hp, player.mp, player.gold, player.level, player.exp, itemCounts, weaponExp, weaponAttack,
				playTime, killCount, records, mapPercent};
	}

	/** A store keeps one record: the first write adds it, later ones replace it. */
	static void writeStore(String name, byte[] data) {
		RecordStoreHelper store = new RecordStoreHelper(name);
		if (store.getRecordCount() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.close();
	}

	static byte[] readStore(String name) {
		RecordStoreHelper store = new RecordStoreHelper(name);
		byte[] data = store.getRecord(1);
		store.close();
		return data;
	}

	static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	static void readInts(DataInputStream in, int[] values) throws java.io.IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}

	/** Restores the saved game over a new one; false when there is none. */
	boolean loadGame() {
		byte[] data = readStore(backupFileName);
		if (data == null) {
			return false;
		}
		newGame();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			int area = in.readInt();
			int room = in.readInt();
			int x = in.readInt();
			int y = in.readInt();
			int[][] stats = savedFigures();
			for (int i = 0; i < stats.length; i++) {
				readInts(in, stats[i]);
			}
			weaponCount = in.readInt();
			for (int slot = 0; slot < weaponCount; slot++) {
				weaponData[slot] = new byte[9];
				in.readFully(weaponData[slot]);
			}
			int slot = in.readInt();
			for (int i = 0; i < charmData.length; i++) {
				charmData[i][0] = in.readShort();
			}
			for (int a = 0; a < 22; a++) {
				in.readFully(visited[a]);
				in.readFully(portals[a]);
			}
			in.readFully(collected);
			in.readFully(bossDefeated);
			in.readFully(firedEvents);
			currentEvent = 0;
			gameMode[0] = 0;
			equip(slot);
			currentArea = area;
			musicId = -1;
			enterRoom(room, x, y);
			playMusic();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	void updateGameOver(int key) {
		boolean yes = isSelect(key);
		if (!yes && key != K_SOFT_RIGHT) {
			return;
		}
		if (gameOverMode == 1) {
			if (yes) {
				itemCounts[8]--;
				player.hp[0] = player.hp[1];
				player.counter = HURT_TICKS;
				screenState[0] = S_PLAY;
			} else {
				gameOverMode = 0;
			}
		} else if (yes) {
			startLoading(vars[34] > 0);
		} else {
			stopMusic();
			vars[73] = 1;
			screenState[0] = S_TITLE;
		}
	}

	// ---------------------------------------------------------------- the shop

	/** The village shop, or the pocket shop from the pause menu; both start at the bag. */
	void openShop(boolean pocket) {
		pocketShop = pocket;
		showShopScreen(0);
	}

	void showShopScreen(int index) {
		shopIndex = index;
		shopMode = 0;
		shopResult = 0;
		cursor[0][0] = cursor[0][1] = cursor[0][2] = 0;
		cursor[1][0] = cursor[1][1] = cursor[1][2] = 0;
		int screen = SHOP_SCREENS[index];
		screenState[0] = screen == S_ENCHANT ? S_ENCHANT : S_SHOP;
		scriptCommands[0] = screen;
		scriptPositions[0] = 0;
		refreshShopLists();
		if (screen == BUY && player.level[0] >= player.level[1]) {
			shopResult = 2;
		}
		hints();
	}

	/**
	 * Arms the canvas's scrolling text for the cursor: textIndices turns the active cursor into a
	 * charm, the charm itself in lists and, on the enchanting weapon view, the charm in that slot.
	 */
	void hints() {
		byte[] w = weaponData[player.weaponSlot];
		for (int i = 0; i < textIndices.length; i++) {
			textIndices[i] = (byte) (screenState[0] == S_ENCHANT && scriptPositions[0] == 0 && i < 3 && w[3 + 2 * i] == 1 ? w[4 + 2 * i] : i);
		}
		canvas.updateHints();
	}

	void refreshShopLists() {
		Vector bag = new Vector();
		Vector sale = new Vector();
		for (int id = 0; id < 18; id++) {
			if ((id <= 8 && itemCounts[id] > 0) || id >= 12) {
				bag.addElement(new Byte((byte) id));
			}
			if (id >= 3 && id != 9 && id != 10 && id != 11 && itemCounts[id] > 0) {
				sale.addElement(new Byte((byte) id));
			}
		}
		shopItems = bytes(bag);
		sellEntries = new byte[sale.size() + weaponCount];
		byte[] saleItems = bytes(sale);
		System.arraycopy(saleItems, 0, sellEntries, 0, saleItems.length);
		weaponOrder = new byte[weaponCount];
		for (int slot = 0; slot < weaponCount; slot++) {
			sellEntries[saleItems.length + slot] = (byte) slot;
			weaponOrder[slot] = (byte) slot;
		}
		sellItemCount = saleItems.length;
	}

	static byte[] bytes(Vector list) {
		byte[] result = new byte[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Byte) list.elementAt(i)).byteValue();
		}
		return result;
	}

	int shopListLength() {
		switch (SHOP_SCREENS[shopIndex]) {
		case BAG:
			return shopItems.length;
		case BUY:
			return STOCK.length;
		case SELL:
			return sellEntries.length;
		case WEAPONS:
			return weaponOrder.length;
		case CHARMS:
			return charmList.length;
		case RECORDS:
			return recordPages.length;
		default:
			return 3;
		}
	}

	void updateShop(int key) {
		if (key == 0) {
			return;
		}
		int screen = SHOP_SCREENS[shopIndex];
		if (shopMode == 0 && (screen != BUY || shopResult == 0)) {
			if (key == K_SOFT_RIGHT) {
				screenState[0] = pocketShop ? S_PAUSE : S_PLAY;
				return;
			}
			if (isLeft(key) || isRight(key)) {
				showShopScreen((shopIndex + (isRight(key) ? 1 : SHOP_SCREENS.length - 1)) % SHOP_SCREENS.length);
				return;
			}
			if (isUp(key) || isDown(key)) {
				if (screen == S_ENCHANT) {
					cursor[0][1] = (byte) ((cursor[0][1] + (isDown(key) ? 1 : 2)) % 3);
					cursor[0][0] = cursor[0][1];
				} else {
					moveCursor(cursor[0], isDown(key) ? 1 : -1, shopListLength());
				}
				hints();
				return;
			}
		}
		switch (screen) {
		case BAG:
			updateBag(key);
			break;
		case BUY:
			updateBuy(key);
			break;
		case SELL:
			updateSell(key);
			break;
		case WEAPONS:
			if (shopMode == 3) {
				shopMode = 0;
			} else if (isSelect(key)) {
				int slot = weaponOrder[cursor[0][0]];
				shopResult = slot == player.weaponSlot ? 1 : 0;
				equip(slot);
				shopMode = 3;
			}
			break;
		case S_ENCHANT:
			updateEnchant(key);
			break;
		default:
			break;
		}
	}

	void updateBag(int key) {
		int id = shopItems[cursor[0][0]];
		if (shopMode == 0 && isSelect(key) && id >= 12 && itemCounts[id] > 0) {
			shopMode = 2;
		} else if (shopMode == 2) {
			if (isSelect(key)) {
				useResult = useItem(id);
				shopMode = 3;
				if (id == 17 && useResult == 0) {
					screenState[0] = S_PLAY;
				}
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
			}
		} else if (shopMode == 3) {
			shopMode = 0;
			refreshShopLists();
			moveCursor(cursor[0], 0, shopItems.length);
		}
	}

	/**
	 * Uses item 12..17 from the bag: 12..14 heal, 15 restores magic, 16 makes magic free for 30
	 * seconds, 17 returns to the village. 0 when used, 1 when refused (full, or already in the
	 * village).
	 */
	int useItem(int id) {
		PlayerState p = player;
		if ((id <= 14 && p.hp[0] >= p.hp[1]) || (id == 15 && p.mp[0] >= p.mp[1]) || (id == 17 && currentArea == 0)) {
			return 1;
		}
		itemCounts[id]--;
		if (id <= 14) {
			p.hp[0] = Math.min(p.hp[1], p.hp[0] + (id == 12 ? 50 : id == 13 ? 150 : 500));
		} else if (id == 15) {
			p.mp[0] = Math.min(p.mp[1], p.mp[0] + 100);
		} else if (id == 16) {
			vars[6] = THIRTY_SECONDS;
		} else {
			enterArea(0, 0);
		}
		return 0;
	}

	/** How many of an item 8..17 the player may carry: 99, or 999 with the potion bag (item 1). */
	int maxCount() {
		return itemCounts[1] > 0 ? 999 : 99;
	}

	void updateBuy(int key) {
		int id = STOCK[cursor[0][0]];
		switch (shopMode) {
		case 0:
			if (shopResult != 0) {
				// The potion-bag and level-cap prompts: yes leads to their SMS offers.
				int offer = shopResult;
				shopResult = 0;
				if (isSelect(key)) {
					openOffer(offer);
				}
			} else if (isSelect(key)) {
				vars[8] = 1;
				player.gold[1] = itemPrice(id, 1);
				shopMode = id >= 8 && id <= 17 ? 1 : 2;
			}
			break;
		case 1:
			if (isUp(key) || isDown(key)) {
				vars[8] = Math.max(1, Math.min(maxCount(), vars[8] + (isUp(key) ? 1 : -1)));
			} else if (isSelect(key)) {
				player.gold[1] = itemPrice(id, vars[8]);
				shopMode = 2;
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
			}
			break;
		case 2:
			if (isSelect(key)) {
				shopResult = buy(id, vars[8]);
				shopMode = 3;
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
			}
			break;
		default:
			// After "already carry the maximum" of potions without the bag, the bag is offered.
			shopResult = shopResult == 2 && itemCounts[1] == 0 ? 1 : 0;
			shopMode = 0;
			break;
		}
	}

	/**
	 * Buys count of an item: 0 bought, 1 not enough gold, 2 would pass the maximum, 3 bought and
	 * used at once (the potion bag, the level book), 4 a one-off item or weapon already owned.
	 */
	int buy(int id, int count) {
		int price = itemPrice(id, count);
		if ((id <= 2 && itemCounts[id] > 0) || (id >= 18 && itemCounts[id] > 0)) {
			return 4;
		}
		if (id >= 8 && id <= 17 && itemCounts[id] + count > maxCount()) {
			return 2;
		}
		if (player.gold[0] < price) {
			return 1;
		}
		player.gold[0] -= price;
		if (id >= 18) {
			addWeapon(id - 18);
			refreshShopLists();
			return 0;
		}
		itemCounts[id] += count;
		if (id == 2) {
			player.level[1] += 20;
		}
		refreshShopLists();
		return id == 1 || id == 2 ? 3 : 0;
	}

	public int itemPrice(int id, int count) {
		return PRICES[id] * count;
	}

	/** Half the price: kind 0 is count of item id, kind 1 the weapon in slot id, worth more with its level. */
	public int sellPrice(int kind, byte id, int count) {
		if (kind == 1) {
			return PRICES[18 + weaponData[id][1]] * (2 + weaponData[id][2]) / 4;
		}
		return PRICES[id] * count / 2;
	}

	void updateSell(int key) {
		boolean weapon = cursor[0][0] >= sellItemCount;
		int entry = sellEntries[cursor[0][0]];
		switch (shopMode) {
		case 0:
			if (!isSelect(key)) {
				break;
			}
			vars[8] = 1;
			if (weapon && entry == player.weaponSlot) {
				shopResult = 1;
				shopMode = 3;
			} else {
				player.gold[1] = sellPrice(weapon ? 1 : 0, (byte) entry, 1);
				shopMode = !weapon && entry >= 8 ? 1 : 2;
			}
			break;
		case 1:
			if (isUp(key) || isDown(key)) {
				vars[8] = Math.max(1, Math.min(itemCounts[entry], vars[8] + (isUp(key) ? 1 : -1)));
			} else if (isSelect(key)) {
				player.gold[1] = sellPrice(0, (byte) entry, vars[8]);
				shopMode = 2;
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
			}
			break;
		case 2:
			if (isSelect(key)) {
				player.gold[0] += player.gold[1];
				if (weapon) {
					removeWeapon(entry);
				} else {
					itemCounts[entry] -= vars[8];
				}
				shopResult = 0;
				shopMode = 3;
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
			}
			break;
		default:
			shopMode = 0;
			refreshShopLists();
			moveCursor(cursor[0], 0, sellEntries.length);
			if (cursor[0][0] >= sellEntries.length) {
				cursor[0][0] = cursor[0][1] = cursor[0][2] = 0;
			}
			break;
		}
	}

	void removeWeapon(int slot) {
		itemCounts[18 + weaponData[slot][1]]--;
		for (int i = slot; i < weaponCount - 1; i++) {
			weaponData[i] = weaponData[i + 1];
			weaponAttack[i] = weaponAttack[i + 1];
			weaponExp[i] = weaponExp[i + 1];
		}
		weaponCount--;
		if (player.weaponSlot > slot) {
			player.weaponSlot--;
		}
	}

	/**
	 * Enchanting the equipped weapon: mode 0 picks a slot (0 asks to remove all charms), mode 1 a
	 * charm, mode 2 confirms, mode 3 shows the result: 0 enchanted, 1 no money, 2 removed, 3 the
	 * weapon already has that charm, 4 the slot is still locked, 5 enchanting is not on in the
	 * pocket shop.
	 */
	void updateEnchant(int key) {
		byte[] w = weaponData[player.weaponSlot];
		int slot = cursor[0][1];
		switch (shopMode) {
		case 0:
			if (key == '0') {
				shopMode = 2;
				shopResult = 1;
			} else if (isSelect(key)) {
				if (w[3 + 2 * slot] == -1) {
					shopMode = 3;
					shopResult = 4;
				} else {
					shopMode = 1;
					shopResult = 0;
					scriptPositions[0] = 1;
					hints();
				}
			}
			break;
		case 1:
			if (isUp(key) || isDown(key)) {
				moveCursor(cursor[1], isDown(key) ? 1 : -1, charmList.length);
				hints();
			} else if (key == K_SOFT_RIGHT) {
				shopMode = 0;
				scriptPositions[0] = 0;
				hints();
			} else if (isSelect(key) && charmData[cursor[1][0]][0] == 1) {
				shopMode = 2;
				shopResult = 0;
			}
			break;
		case 2:
			if (key == K_SOFT_RIGHT) {
				shopMode = shopResult == 1 ? 0 : 1;
			} else if (isSelect(key)) {
				shopResult = shopResult == 1 ? removeCharms() : enchant(slot, cursor[1][0]);
				shopMode = 3;
				equip(player.weaponSlot);
			}
			break;
		default:
			shopMode = 0;
			shopResult = 0;
			scriptPositions[0] = 0;
			hints();
			break;
		}
	}

	int enchant(int slot, int charm) {
		byte[] w = weaponData[player.weaponSlot];
		if (pocketShop) {
			return 5;
		}
		if (charmOn(charm)) {
			return 3;
		}
		int price = enchantPrice(player.weaponLevel, MainCanvas.getRarityColor(player.weaponId), charm);
		if (player.gold[0] < price) {
			return 1;
		}
		player.gold[0] -= price;
		w[3 + 2 * slot] = 1;
		w[4 + 2 * slot] = (byte) charm;
		return 0;
	}

	int removeCharms() {
		byte[] w = weaponData[player.weaponSlot];
		for (int i = 3; i < 9; i += 2) {
			if (w[i] == 1) {
				w[i] = 0;
				w[i + 1] = 0;
			}
		}
		return 2;
	}

	/** The price grows with the charm's tier, the weapon's rarity (told by its colour) and its level. */
	public int enchantPrice(int weaponLevel, int rarityColor, int charm) {
		int rarity = Gfx.indexOfInt(rarityColor, new int[] {16777215, 6674541, 4044011, 11689977});
		return 200 * (charm % 3 + 1) * (rarity + 2) + 100 * weaponLevel;
	}

	void renderShop() {
		String[][] text = texts[1][0];
		byte mode = (byte) shopMode;
		byte result = (byte) shopResult;
		switch (SHOP_SCREENS[shopIndex]) {
		case BAG:
			canvas.drawShop(images, mode, uiSprite, shopItems, cursor, itemCounts, text, dIndex, fIndex);
			break;
		case BUY:
			canvas.drawPurchase(images, uiSprite, result, itemCounts, STOCK, mode, cursor, player, text, dIndex, fIndex);
			break;
		case SELL:
			canvas.drawTrade(images, uiSprite, result, itemCounts, new byte[sellItemCount], sellEntries, weaponData, mode, cursor, player, text, dIndex, fIndex);
			break;
		case WEAPONS:
			canvas.drawItemDetail(images, mode, result, uiSprite, weaponData, weaponExp, weaponOrder, cursor, player, text, dIndex, fIndex);
			break;
		case S_ENCHANT:
			canvas.drawEnchant(images, weaponData, weaponExp, charmList, uiSprite, charmData, mode, result, cursor, player, text, dIndex, fIndex);
			break;
		case CHARMS:
			canvas.drawCharms(images, uiSprite, charmList, charmData, cursor, player, text, dIndex, fIndex);
			break;
		default:
			canvas.drawRecords(images, uiSprite, recordPages, cursor, text, dIndex, fIndex);
			break;
		}
	}

	// ---------------------------------------------------------------- paid and online features

	/** The activation (offer 0) is paid in full. */
	public boolean activated() {
		return smsData[0][3] >= smsData[0][2];
	}

	/** The weapon a boss guards, plantStages[boss][0][0] - 18; boss 19 guards none. */
	int guardianOf(int boss) {
		return Math.max(0, plantStages[boss][0][0] - 18);
	}

	/** Shows an SMS offer: 0 activation, 1 potion bag, 2 level cap, 5/6 a weapon (vars[85]); nothing opens 3 or 4. */
	void openOffer(int which) {
		if (screenState[0] != S_QUEST) {
			offerReturn = screenState[0];
		}
		offer = which;
		offerStatus = 0;
		screenState[0] = S_QUEST;
	}

	/**
	 * Status 0 waits for yes (left softkey, 5) or no; 1 sends one SMS on the next tick; 2 bought,
	 * 3 failed, 4 paid this part and more SMS are needed (yes sends the next).
	 */
	void updateOffer(int key) {
		switch (offerStatus) {
		case 1:
			offerStatus = sendSms() ? 4 : 3;
			if (offerStatus == 4 && smsData[offer][3] >= smsData[offer][2]) {
				offerStatus = 2;
				grantOffer(offer);
				// The level book and the weapons can be bought again, each time in full.
				if (offer >= 2) {
					smsData[offer][3] = 0;
					savePayments();
				}
			}
			break;
		case 0:
		case 4:
			if (isSelect(key)) {
				offerStatus = 1;
			} else if (key == K_SOFT_RIGHT) {
				screenState[0] = offerReturn;
			}
			break;
		default:
			if (key != 0) {
				screenState[0] = offerReturn;
			}
			break;
		}
	}

	/** Sends one SMS of the offer through the Wireless Messaging API; a paid one is recorded and kept. */
	boolean sendSms() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + canvas.midlet.getAppProperty("SMS-Number"));
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText("PAY " + smsData[offer][0]);
			connection.send(message);
			connection.close();
		} catch (Exception e) {
			return false;
		}
		smsData[offer][3] += smsData[offer][1];
		savePayments();
		return true;
	}

	void grantOffer(int which) {
		switch (which) {
		case 1:
			itemCounts[1] = 1;
			break;
		case 2:
			player.level[1] += 20;
			break;
		case 5:
		case 6:
			int slot = addWeapon(vars[85]);
			weaponAttack[slot] = weaponStats[vars[85]][0] * areaData[currentArea][0][1][6] / 100;
			weaponData[slot][2] = 4;
			for (int i = 0; i < 3; i++) {
				weaponData[slot][3 + 2 * i] = 1;
				weaponData[slot][4 + 2 * i] = areaData[currentArea][0][1][7 + i];
			}
			break;
		default:
			break;
		}
	}

	/** What has been paid of each offer lives in GameData's payment store. */
	void loadPayments() {
		byte[] data = readStore(storeFileName);
		for (int i = 0; data != null && i < smsData.length && 2 * i + 1 < data.length; i++) {
			smsData[i][3] = ((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF);
		}
	}

	void savePayments() {
		byte[] data = new byte[smsData.length * 2];
		for (int i = 0; i < smsData.length; i++) {
			data[2 * i] = (byte) (smsData[i][3] >> 8);
			data[2 * i + 1] = (byte) smsData[i][3];
		}
		writeStore(storeFileName, data);
	}

	int guidePages() {
		int lines = texts[11][0][cursor[0][0]].length;
		return (lines + GUIDE_LINES - 1) / GUIDE_LINES;
	}

	/** The handbook: the list of four bosses (page -1), then the chosen one's text, 4/6 turning pages. */
	void updateGuide(int key) {
		if (guidePage < 0) {
			if (isUp(key) || isDown(key)) {
				cursor[0][0] = (byte) ((cursor[0][0] + (isDown(key) ? 1 : 3)) % 4);
			} else if (isSelect(key)) {
				guidePage = 0;
			} else if (key == K_SOFT_RIGHT) {
				screenState[0] = S_TITLE;
			}
		} else if (isLeft(key) || isRight(key)) {
			guidePage = (guidePage + (isRight(key) ? 1 : guidePages() - 1)) % guidePages();
		} else if (key == K_SOFT_RIGHT) {
			guidePage = -1;
		}
	}

	/** The points screen 44 describes: 30 for the map explored, 30 for the weapons collected, 40 for the charms. */
	int points() {
		if (charmData == null) {
			return 0;
		}
		return (30 * mapPercentSum() / 22 + 30 * collectedPercent() + 40 * charmPercent()) / 100;
	}

	/**
	 * 41 shows the points (4/6 the rules, 44), "Load" goes to 43 and its "Login" to 45, where the
	 * QQ number is typed (BackSpace deletes) and OK uploads; 46 tells how it went.
	 */
	void updatePoints(int key) {
		int screen = screenState[0];
		if (screen == S_UPLOAD && key >= '0' && key <= '9' && qqNumber.length() < 12) {
			qqNumber += (char) key;
		} else if (screen == S_UPLOAD && key == -8 && qqNumber.length() > 0) {
			qqNumber = qqNumber.substring(0, qqNumber.length() - 1);
		} else if (key == K_SOFT_LEFT) {
			if (screen == S_POINTS) {
				screenState[0] = S_LOGIN;
			} else if (screen == S_LOGIN) {
				screenState[0] = S_UPLOAD;
			} else if (screen == S_UPLOAD && qqNumber.length() > 0) {
				uploaded = upload(qqNumber, pointValues[0]);
				screenState[0] = S_UPLOADED;
			}
		} else if (key == K_SOFT_RIGHT) {
			screenState[0] = screen == S_POINTS ? S_TITLE : S_POINTS;
		} else if ((isLeft(key) || isRight(key)) && (screen == S_POINTS || screen == S_RULES)) {
			screenState[0] = screen == S_POINTS ? S_RULES : S_POINTS;
		}
	}

	/** POSTs qq and points to the points server named by the MIDlet property Points-URL; true on 200. */
	boolean upload(String qq, int value) {
		try {
			HttpConnection connection = (HttpConnection) Connector.open(canvas.midlet.getAppProperty("Points-URL"));
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.openOutputStream();
			out.write(("qq=" + qq + "&points=" + value).getBytes());
			out.close();
			boolean ok = connection.getResponseCode() == HttpConnection.HTTP_OK;
			connection.close();
			return ok;
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- drawing

	/**
	 * Draws the current step of an animation: at (x, 320 + y) in screen terms, or at the world
	 * position (x, y) through the camera when the step is marked so.
	 */
	public void drawAnimation(short[][] animation, int x, int y) {
		if (animation == null || animation.length == 0) {
			return;
		}
		short[] step = animation[(tick / 2) % animation.length];
		int s = step[0];
		if (step.length > 2 && step[2] == 1) {
			canvas.drawSprites(images[s], fIndex[s][step[1]], x, y, dIndex[s], (byte) 1, scrollX, scrollY, 0, 30, 240, 260);
		} else {
			canvas.drawSprites(images[s], fIndex[s][step[1]], x, 320 + y, dIndex[s], (byte) 1, 0, 0, 0, 0, 240, 320);
		}
	}

	public void render() {
		switch (screenState[0]) {
		case S_TITLE:
			canvas.drawTitle(promoImages, titleState, titleMode, titleSprite, images, dIndex, fIndex);
			break;
		case S_SETTINGS:
			canvas.drawSettings(images, null, dIndex, fIndex);
			break;
		case S_HELP:
			canvas.drawHelp(images, uiSprite, helpPage, 2, dIndex, fIndex);
			break;
		case S_ABOUT:
			canvas.drawEnding(images, dIndex, fIndex);
			break;
		case S_SPLASH:
			canvas.drawSplash(promoImages, splashIndex);
			break;
		case S_LOADING:
			canvas.drawProgressBar(images, loadStep, 22);
			break;
		case S_PLAY:
			renderPlay();
			if (minimap) {
				renderMap(1);
			}
			break;
		case S_PAUSE:
			renderPlay();
			MainCanvas.drawBackdrop(160, 0, 0, 0, 0, 0, MainCanvas.graphics);
			canvas.drawPauseMenu(images, uiSprite, PAUSE_CODES, pauseIndex, dIndex, fIndex);
			break;
		case S_MAP:
			renderMap(0);
			break;
		case S_GAMEOVER:
			canvas.drawGameOver(images, (byte) gameOverMode, dIndex, fIndex);
			break;
		case S_SHOP:
		case S_ENCHANT:
			renderShop();
			break;
		case S_QUEST:
			canvas.drawQuest(images, offer, offerStatus, (smsData[offer][2] - smsData[offer][3]) / smsData[offer][1], texts[10][0], dIndex, fIndex);
			break;
		case S_BOSSINFO:
			canvas.drawBossInfo(images, uiSprite, bossInfo, guardianOf(bossInfo), dIndex, fIndex);
			break;
		case S_GUIDE:
			canvas.drawGuide(images, uiSprite, (byte) (guidePage < 0 ? 0 : 1), cursor, texts[11][0], guidePage, guidePages(), GUIDE_LINES, dIndex, fIndex);
			break;
		case S_POINTS:
		case S_LOGIN:
		case S_RULES:
		case S_UPLOAD:
		case S_UPLOADED:
			canvas.drawPoints(screenState[0], pointValues, qqNumber, uploaded, Gfx.fonts[0], images, dIndex, fIndex);
			break;
		case S_CREDITS:
			canvas.drawCredits(0);
			break;
		default:
			break;
		}
	}

	void renderPlay() {
		MainCanvas.drawTileLayer(tileLayer, images[30], scrollX, scrollY, dIndex[30], MainCanvas.graphics, 0, 0, 0, 0);
		Vector[] groups = {props, drops, enemies, bolts};
		for (int g = 0; g < groups.length; g++) {
			for (int i = 0; i < groups[g].size(); i++) {
				canvas.drawActor((Sprite) groups[g].elementAt(i), images, dIndex, fIndex, cIndex, scrollX, scrollY);
			}
		}
		if (bosses != null) {
			canvas.drawActor(bosses[0], images, dIndex, fIndex, cIndex, scrollX, scrollY);
		}
		// The player blinks while hurt.
		player.active = player.counter % 2 == 0;
		canvas.drawActor(player, images, dIndex, fIndex, cIndex, scrollX, scrollY);
		player.active = true;
		canvas.drawStatus(images, player, (short) (bosses != null ? currentRoom : -1), areaData[currentArea], dIndex, fIndex);
		canvas.drawEvent(eventSprite, eventSprite, spriteLoop, eventLoop, currentEvent, eventRecords, texts, images, dIndex, fIndex);
	}

	void renderMap(int mode) {
		byte[] quads = rooms[currentArea];
		canvas.drawMap(images, mode, uiSprite, markers, quads, roomDoors[currentArea], visited[currentArea], roomSizes[currentArea],
				quads[4 * currentRoom + 1] * CELL_W + player.posX, quads[4 * currentRoom + 2] * CELL_H + player.posY,
				quads[4 * currentRoom + 1], quads[4 * currentRoom + 2], dIndex, fIndex);
	}

	// ---------------------------------------------------------------- figures the screens show

	public int portalPercent() {
		int open = 0;
		for (int a = 0; a < portals.length; a++) {
			open += portals[a][0] != 0 ? 1 : 0;
		}
		return open * 100 / portals.length;
	}

	public int mapPercentSum() {
		int sum = 0;
		for (int a = 0; a < mapPercent.length; a++) {
			sum += mapPercent[a];
		}
		return sum;
	}

	public int collectedPercent() {
		int count = 0;
		for (int i = 0; i < collected.length; i++) {
			count += collected[i] != 0 ? 1 : 0;
		}
		return count * 100 / collected.length;
	}

	public int charmPercent() {
		int count = 0;
		for (int i = 0; i < charmData.length; i++) {
			count += charmData[i][0] == 1 ? 1 : 0;
		}
		return count * 100 / charmData.length;
	}
}
