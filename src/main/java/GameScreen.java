/*
 * Runs the game loop on its own thread and draws the game's screens on a full-screen 320x240 Nokia
 * canvas. The loop calls engine.update, then repaint and serviceRepaints, so paint runs once per
 * frame. paint stores its Graphics in the static graphics field, clears the screen and calls
 * engine.render, and the draw methods here go through that field, so they need a paint in
 * progress. Sprites come from parallel tables passed in as arguments: images per group, a
 * source-rectangle table per group (sMapFile2) and pose lists (rolesCoordinate); in these calls
 * group 27 holds panel poses, 28 item and charm icons, and 26 the HUD parts and digits. Scroll,
 * blink and animation counters kept in fields move one step per draw call, so their speed follows
 * the frame rate, and some are shared between screens; key presses and show or hide notices go
 * straight to the engine.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas gives the whole display to this canvas with no soft-key bar, and the drawing code
 * here uses fixed 320 by 240 coordinates throughout.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * Created in the constructor with this screen passed in; the loop thread calls its update once
     * per frame, and paint calls its render.
     */
    public GameEngine engine;
    /**
     * Used by run at shutdown for destroyApp and notifyDestroyed, and by openUrl for
     * platformRequest.
     */
    public GameMIDlet midlet;
    /**
     * Inner-loop switch: while it is true no frames are updated or painted, and run only keeps
     * checking exitRequested. stop sets it together with exitRequested.
     */
    public boolean stopped;
    /**
     * Graphics of the paint in progress, stored by paint and read by the static and instance draw
     * helpers. It is null until the first paint, so these helpers draw nothing useful outside a
     * paint.
     */
    static Graphics graphics;
    /**
     * Ring radius for the player marker on the minimap; drawMinimap steps it 2, 4, 6, 8, 10 and
     * then back to 2.
     */
    private int blinkPhase = 2;
    /**
     * Width reported by GameUtils.getCharWidth for fonts[0]; it sizes the marquee scroll lengths
     * and places the right soft-key label.
     */
    int charWidth;
    /**
     * Height of fonts[0], used as a line pitch and to place text against the bottom of the screen.
     */
    int fontHeight;
    /**
     * Counts 0 to 3, one step per drawTutorial call.
     */
    private int pageFrame = 0;
    /**
     * Counts 1, 2, 3, 0 while the portal message is active; the message is drawn when it is above
     * 0, so it is hidden on one frame in four.
     */
    private int tickCounter = 0;
    public Font[] fonts = GameUtils.fonts;
    /**
     * Ends the outer loop of run; only stop sets it.
     */
    private boolean exitRequested = false;
    /**
     * Toggles between 1 and 0 on each HUD draw while health is low, which drives the white flash
     * over the health bar.
     */
    private int blinkCounter = 0;
    /**
     * Maps the menu row npc[0][0] to a pose of group 33 when gameVars[34] is above 0. menuFrames
     * is the same list without pose 2 and is used otherwise, so from row 1 on the same row index
     * picks a different pose in each list.
     */
    private int[] menuWithSaveFrames = {1, 2, 3, 4, 5, 7, 8, 6};
    private int[] menuFrames = {1, 3, 4, 5, 7, 8, 6};
    /**
     * Text of the last exception caught in drawPopup; it is kept between calls and drawn again at
     * the start of the next popup draw.
     */
    private String errorText = "";
    /**
     * Horizontal marquee state for drawScrollText type 0: [0] is the offset in pixels, moved 2 per
     * draw, and [1] is the text length that decides when the offset wraps. drawHud,
     * drawStockScreen, drawAmuletScreen and updateScrolls all write it.
     */
    private int[] scrollPos = {0, 0};
    /**
     * Vertical scroll state for drawScrollText type 1: [0] is the offset and [1] the scroll
     * extent. drawShopScreen moves it and updateScrolls can set it.
     */
    private int[] scrollState = {0, 0};
    private int menuIndex = 0;
    /**
     * Steps 1 to 7 and then 0 in drawMenuScreen; values below 4 pick the wider arrow string.
     */
    private int marqueeIndex = 0;
    /**
     * Shared by drawDialog, which toggles it between 0 and 1, and drawSplash, which cycles it 0 to
     * 3, so its value carries over when the screen changes.
     */
    private int animFrame = 0;
    /**
     * Advances 2 per splash draw up to splashMax; with splashMax 90 that is 45 draws per splash
     * page before the page changes.
     */
    public int splashTimer = 0;
    private int splashMax = 90;
    /**
     * Width in pixels of the loading bar when the timer is full: the bar is splashTimer * 105 / 90
     * wide.
     */
    private int splashBarWidth = 105;

    public GameScreen(GameMIDlet midlet) {
        this.midlet = midlet;
        engine = new GameEngine(this);
        new Thread(this).start();
        charWidth = GameUtils.getCharWidth(fonts[0]);
        fontHeight = fonts[0].getHeight();
    }

    /**
     * Game loop on the thread started by the constructor. Each pass calls engine.update, queues a
     * repaint, waits in serviceRepaints until paint has run, then sleeps for the rest of
     * engine.frameDelay milliseconds. Example: with frameDelay 80 and a frame that took 30 ms it
     * sleeps 50 ms; a frame that took 80 ms or more is followed at once by the next. After
     * exitRequested is set the MIDlet is destroyed from this thread.
     */
    public final void run() {

        long lastTime;
        long currentTime;
        while (!exitRequested) {
            while (!stopped) {
                lastTime = System.currentTimeMillis();
                engine.update();
                repaint();
                // serviceRepaints blocks until the queued paint is done, so the render of one
                // frame finishes before the next update starts.
                serviceRepaints();
                // keep a fixed frame rate
                if ((currentTime = System.currentTimeMillis()) - lastTime < engine.frameDelay) {
                    try {
                        // Exceptions from sleep, such as an interrupt, are dropped and the loop
                        // carries on.
                        Thread.sleep(engine.frameDelay - (currentTime - lastTime));
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached once exitRequested is true; stopped must also be true for the inner loop to let
        // go first, which is why stop sets both.
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Asks the loop to end: stopped breaks the inner loop and exitRequested the outer one, after
     * which run destroys the MIDlet.
     */
    public final void stop() {
        this.exitRequested = true;
        stopped = true;
    }

    /**
     * Called by the platform for each repaint. It publishes g in the static graphics field, resets
     * the clip to the full 320x240 screen, clears to black and lets engine.render draw the frame
     * with the helpers below.
     */
    public final void paint(Graphics g) {
        GameScreen.graphics = g;
        if (g != null) {
            // Helpers leave narrow clips behind, so the full-screen clip is restored before the
            // clear; otherwise only the last clipped area would be wiped.
            GameScreen.graphics.setClip(0, 0, 320, 240);
            GameScreen.graphics.setColor(0);
            GameScreen.graphics.fillRect(0, 0, 320, 240);
            engine.render();
        }
    }

    /**
     * Outlines a w by h box. drawRect covers w + 1 by h + 1 pixels, hence the clip one pixel
     * larger on each axis. The clip stays set to this box afterwards, so later drawing must set
     * its own clip.
     */
    public static void drawFrame(int x, int y, int w, int h, int color) {
        GameScreen.graphics.setClip(x, y, w + 1, h + 1);
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.drawRect(x, y, w, h);
    }

    /**
     * Fills a w by h box in color and, like drawFrame, leaves the clip set to the box area for
     * whatever is drawn next.
     */
    public static void fillBox(int x, int y, int w, int h, int color) {
        GameScreen.graphics.setClip(x, y, w + 1, h + 1);
        GameScreen.graphics.setColor(color);
        GameScreen.graphics.fillRect(x, y, w, h);
    }

    /**
     * Draws one actor through drawSpriteList, clipped to the play band from y 30 to 230. The
     * actor's type picks its tables; actionState[0] and frame pick a row of roleCoordinatesDIR
     * whose element [1] is the pose index into roleCoordinates[type]. x and y are passed on as the
     * camera offsets.
     */
    public final void drawEntity(Actor entity, Image[][] spriteMapSrc,
            short[][][] spriteMapFile, short[][][][] roleCoordinates, short[][][][] roleCoordinatesDIR, int x, int y) {
        // inactive enemies are not drawn
        if (entity.type >= 1 && entity.type < 26 && !((Enemy) entity).active) {
            return;
        }
        final int type = entity.type;
        final int frame = entity.frame;
        // camp selects the action row of roleCoordinatesDIR; it is a byte used as an index, so it
        // must be 0 or more.
        final byte camp = entity.actionState[0];
        if (roleCoordinatesDIR[type][camp].length >= 0) {
            final short state = roleCoordinatesDIR[type][camp][frame][1];
            drawSpriteList(spriteMapSrc[type], roleCoordinates[type][state], entity.x, entity.y, spriteMapFile[type], entity.facing, x, y, 0, 30, 320, 200);
        }
    }

    /**
     * Draws one pose built from sprite parts. Each modelSprites row is {frame, x offset, y offset,
     * transform}. Each sMapFile2 frame row is {image index, source x, source y, width, height}.
     * midY is measured upward and turned into a screen y. Example: with clipY 0 and clipHeight 240,
     * passing midY = 240 - y with camY 0 puts a part with y offset o at screen y + o. That is why
     * the menu code passes 240 - row.
     */
    public final void drawSpriteList(Image[] image,
            short[][] modelSprites, int midX, int midY,
            short[][] sMapFile2, byte face, int camX, int camY,
            int clipX, int clipY, int clipWidth, int clipHeight) {

        int transform = 0;
        int drawX = 0;
        int width = 0;
        int height = 0;
        int drawY = 0;

        // Only the vertical band from clipY to clipY + clipHeight is clipped; horizontally the
        // clip spans the full 320 width.
        GameScreen.graphics.setClip(0, clipY, 320, clipHeight);

        // Parts are drawn in list order, so later parts cover earlier ones where they overlap.
        for (int k = 0; k < modelSprites.length; k++) {
            // Facing 2 mirrors the pose: the part's transform is swapped for its mirrored
            // counterpart from GameUtils.flippedTransforms, and its x offset is reflected around
            // midX below.
            if (face == 2) {
                transform = GameUtils.flippedTransforms[modelSprites[k][3]];
            } else {
                transform = modelSprites[k][3];
            }

            // rotated transforms swap width and height
            if ((transform != 0) && (transform != 2) && (transform != 4) && (transform != 6)) {
                width = sMapFile2[((modelSprites[k][0]))][4];
                height = sMapFile2[((modelSprites[k][0]))][3];
            } else {
                width = sMapFile2[((modelSprites[k][0]))][3];
                height = sMapFile2[((modelSprites[k][0]))][4];
            }
            if (face == 2) {
                // Mirrored x puts the part's right edge where its left edge would be on the other
                // side. Example: midX 100, x offset 10, width 20 and camX 0 give 100 - 30 = 70, so
                // the part spans 70 to 90 instead of 110 to 130.
                drawX = (midX - (modelSprites[k][1] + width)) - camX;
            } else {
                drawX = (midX + modelSprites[k][1]) - camX;
            }
            // Example in the play band: clipY 30, clipHeight 200, midY 100, y offset 5 and camY 0
            // give 200 - (100 - 5) + 30 = 135.
            drawY = (clipHeight - (midY - modelSprites[k][2] - camY)) + clipY;
            // Parts wholly outside the band are skipped before the draw call.
            if (GameUtils.intersects(drawX, drawY, width, height, 0, clipY, 320, clipHeight)) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT; the source rectangle is passed with
                // its stored width and height, before any rotation swap.
                GameUtils.drawRegion(GameScreen.graphics, image[sMapFile2[((modelSprites[k][0]))][0]], drawX, drawY, 20,
                        transform, sMapFile2[((modelSprites[k][0]))][1], sMapFile2[((modelSprites[k][0]))][2],
                        sMapFile2[((modelSprites[k][0]))][3], sMapFile2[((modelSprites[k][0]))][4]);
            }
        }
    }

    /**
     * Draws a tile layer on the 20-pixel grid of the play band from y 30 to 230. modelSprites is a
     * flat list of triples {column, row, code}: a negative code leaves the cell empty, otherwise
     * code >> 3 is the tile row in spriteFile and code & 7 the transform. An empty list returns at
     * once, and the length must be a multiple of 3. Drawing goes to the static graphics field.
     */
    public static void drawSpriteSet(short[] modelSprites, Image[] image,
            int camX, int camY, short[][] spriteFile, Graphics graphics,
            int l, int l1, int l2, int l3) {

        if (modelSprites.length == 0) {
            return;
        }
        // Remaps the stored transform codes before drawing: 5 and 7 trade places, the other codes
        // stay the same.
        int transforms[] = {0, 1, 2, 3, 4, 7, 6, 5};
        Graphics g1 = GameScreen.graphics;
        g1.setClip(0, 30, 320, 200);
        int width = 0;
        int height = 0;
        int drawX = 0;
        int drawY = 0;
        // Moves over one triple per cell.
        for (int i = 0; i < modelSprites.length; i += 3) {

            if (modelSprites[i + 2] >= 0) {
                // Example: code 43 gives tile 43 >> 3 = 5 and transform 43 & 7 = 3.
                int tile = modelSprites[i + 2] >> 3;
                int transform = modelSprites[i + 2] & 7;
                // The size swap tests the stored transform, not the remapped one. Both are odd in
                // the 5/7 pair, so the swap is the same either way.
                if ((transform != 0) && (transform != 2) && (transform != 4) && (transform != 6)) {
                    width = spriteFile[tile][4];
                    height = spriteFile[tile][3];
                } else {
                    width = spriteFile[tile][3];
                    height = spriteFile[tile][4];
                }
                // Columns are 20 px wide: column 4 with camX 30 lands at x 50.
                drawX = modelSprites[i] * 20 - camX;
                // Rows count upward from the bottom of the play area. Example: row 0, camY 0 and a
                // 20 px tall tile give drawY = 200 - 20 + 30 = 210, so the tile ends at y 230.
                drawY = 200 - (modelSprites[i + 1] * 20 - camY + height) + 30;
                if (GameUtils.intersects(drawX, drawY, width, height, 0, 30, 320, 200)) {
                    GameUtils.drawRegion(g1, image[spriteFile[tile][0]], drawX, drawY, 20, transforms[transform],
                            spriteFile[tile][1], spriteFile[tile][2],
                            spriteFile[tile][3], spriteFile[tile][4]);
                }
            }
        }
    }

    /**
     * Draws a loading bar centred on image[34][0]: a 2 px strip in 0xD84000 that starts 40 px into
     * the frame at y 212 and is at most 107 px wide, then the frame image on top at y 200.
     * Example: value 45 of max 90 gives 4815 / 90 = 53 px. max must not be 0, and no clip is set
     * here, so the clip left by earlier drawing applies.
     */
    public static void drawProgressBar(Image[][] image, int value, int max) {

        int x = (320 - image[34][0].getWidth()) / 2;

        GameScreen.graphics.setColor(0xD84000);
        GameScreen.graphics.fillRect(x + 40, 212, value * 107 / max, 2);
        GameScreen.graphics.drawImage(image[34][0], x, 200, 20);

    }

    /**
     * Draws the HUD over the play field: black strips above y 30 and from y 224, health and magic
     * gauges with number readouts, gold and points, the selected heal and magic items with their
     * counts, level timers, and at the bottom either the boss health gauge or the experience and
     * weapon gauges with the marquee and portal message. Numbers and icons are poses of group 26
     * in screen coordinates (midY 240, camera 0). hp[1] and mp[1] are divisors, so they must not
     * be 0.
     */
    public final void drawHud(Image[][] sprite, Hero role, short enemyMap, byte[][][] enemyData, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        GameScreen.graphics.setClip(0, 0, 320, 240);
        GameScreen.graphics.setFont(fonts[0]);

        // These strips frame the area between y 30 and 224, which holds the play band used by
        // drawEntity and drawSpriteSet.
        GameScreen.fillBox(0, 0, 320, 30, 0x000000);
        GameScreen.fillBox(0, 224, 320, 16, 0x000000);

        // The health gauge is 200 px long and the magic gauge 198 px, each scaled by current over
        // max; e.g. 75 of 150 health fills 100 px.
        this.drawGauge(57, 2, 200, 7, role.hp[0], role.hp[1], 0xA40000, 0xEA361A);
        this.drawGauge(54, 12, 198, 7, role.mp[0], role.mp[1], 0x0075A9, 0x00B5FF);

        // low health blinks
        if (role.hp[0] < (role.hp[1] << 1) / 5) {
            // The flash starts below two fifths of max: with max 150 the threshold is 300 / 5 =
            // 60, so 59 flashes and 60 does not.
            blinkCounter = ++blinkCounter > 1 ? 0 : blinkCounter;

            // blinkCounter goes 1, 0, 1, 0, so the white cover is drawn on every other frame while
            // health stays low.
            if (blinkCounter % 2 == 0) {
                GameScreen.fillBox(57, 2, 200 * role.hp[0] / role.hp[1], 7, 0xFFFFFF);
            }
        }
        // A positive even gameVars[6] covers the magic bar in white; 0 and odd values leave it
        // uncovered.
        if (engine.gameVars[6] > 0 && engine.gameVars[6] % 2 == 0) {
            GameScreen.fillBox(54, 12, 198 * role.mp[0] / role.mp[1], 7, 0xFFFFFF);
        }

        // Pose 0 of group 26 is drawn after the gauges, so it covers them where the two overlap.
        drawSpriteList(sprite[26], rolesCoordinate[26][0], 0, 240, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
        // Anchor 1 right-aligns: current health ends at x 280 and max health starts at x 289; the
        // magic pair uses 270 and 279.
        this.drawNumber(sprite, 26, 8, role.hp[0], 280, 2, 6, 1, sMapFile2, rolesCoordinate);
        this.drawNumber(sprite, 26, 8, role.hp[1], 289, 2, 6, 0, sMapFile2, rolesCoordinate);
        this.drawNumber(sprite, 26, 8, role.mp[0], 270, 12, 6, 1, sMapFile2, rolesCoordinate);
        this.drawNumber(sprite, 26, 8, role.mp[1], 279, 12, 6, 0, sMapFile2, rolesCoordinate);
        // Gold is right-aligned at x 177, and the icon pose 4 below moves 6 px left per extra
        // digit so it stays just before the number. Example: 1234 gold has 4 digits, so the icon
        // midX is 173 - 18 = 155.
        this.drawNumber(sprite, 26, 8, role.gold[0], 177, 23, 6, 1, sMapFile2, rolesCoordinate);
        drawSpriteList(sprite[26], rolesCoordinate[26][4], 173 - (GameUtils.digitCount(role.gold[0]) - 1) * 6, 219, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
        this.drawNumber(sprite, 26, 8, role.points[0], 82, 23, 6, 0, sMapFile2, rolesCoordinate);
        // selectedHealItem returns -1 when nothing is selected; -1 and 12 both show pose 18, 13
        // pose 19 and 14 pose 20, while any other value keeps index at 0.
        int type = engine.selectedHealItem();
        int index = 0;
        switch (type) {
            case -1:
            case 12:
                index = 18;
                break;
            case 13:
                index = 19;
                break;
            case 14:
                index = 20;
                break;
            default:
                break;
        }

        drawSpriteList(sprite[26], rolesCoordinate[26][index], 0, 240, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
        // With no selection the count of item 12 is shown.
        this.drawNumber(sprite, 26, 23, type < 0 ? engine.itemCounts[12] : engine.itemCounts[type], 295, 26, 8, 0, sMapFile2, rolesCoordinate);

        // For the magic slot, -1 and 15 show pose 21 and 16 pose 22; any other value leaves index
        // as the heal switch set it.
        type = engine.selectedMagicItem();
        switch (type) {
            case -1:
            case 15:
                index = 21;
                break;
            case 16:
                index = 22;
                break;
            default:
                break;
        }

        drawSpriteList(sprite[26], rolesCoordinate[26][index], 0, 240, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
        this.drawNumber(sprite, 26, 23, type < 0 ? engine.itemCounts[15] : engine.itemCounts[type], 295, 44, 8, 0, sMapFile2, rolesCoordinate);

        // Maps 6, 14 and 19 show gameVars[51] as minutes and seconds through splitSeconds; the
        // hour part is dropped, so a value worth 3725 s reads 2 m 5 s.
        if (engine.currentMap == 6 || engine.currentMap == 14 || engine.currentMap == 19) {
            int[] time = splitSeconds(engine.gameVars[51]);
            drawText("\u0422\u0430\u0439\u043c\u0435\u0440: " + time[1] + " \u043c. " + time[2] + " \u0441. ", 48, 36, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        // Boss types 16 to 19 draw bossTimer at the same spot while gameVars[22] is 0 or more.
        // bosses[0] is read without a null check, so it must exist whenever gameVars[22] is 0 or
        // more.
        if (engine.gameVars[22] >= 0 && (engine.bosses[0].type == 17 || engine.bosses[0].type == 18 || engine.bosses[0].type == 19 || engine.bosses[0].type == 16)) {
            int[] time = splitSeconds(engine.bossTimer);
            drawText("\u0422\u0430\u0439\u043c\u0435\u0440: " + time[1] + " \u043c. " + time[2] + " \u0441. ", 48, 36, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }

        // Pose per boss name code: enemyData[enemyMap][1][1] minus 12 indexes this table, so codes
        // 12 to 19 are the valid range; e.g. code 14 gives compare[2] = 6.
        int[] compare = {1, 5, 6, 7, 1, 5, 7, 6};
        // A boss fight replaces the bottom gauges with the boss health gauge and returns, so the
        // marquee and portal message are not drawn then.
        if (enemyMap >= 0 && engine.bosses != null && engine.bosses.length > 0) {
            int name = enemyData[enemyMap][1][1] - 12;
            this.drawGauge(4, 231, 260, 7, engine.bosses[0].hp[0], engine.bosses[0].hp[1], 0xA40000, 0xEA361A);
            drawSpriteList(sprite[26], rolesCoordinate[26][compare[name]], 0, 240, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
            return;
        }
        // Experience gauge on the bottom bar, 16 px high, followed by the weapon gauge to its
        // right.
        this.drawGauge(60, 224, 100, 16, role.exp[0], role.exp[1], 0x005E14, 0x4E9100);
        // At weapon level 4 or more the weapon gauge is drawn as 1 of 1, a full bar; below that it
        // shows weaponExp against expToNextLevel, which must not return 0.
        if (role.weaponLevel >= 4) {
            this.drawGauge(160, 224, 100, 16, 1, 1, 0xC96800, 0xEBA600);
        } else {
            this.drawGauge(160, 224, 100, 16, engine.weaponExp[role.weaponId], engine.expToNextLevel(role.weaponGrade, role.weaponLevel), 0xC96800, 0xEBA600);
        }
        drawSpriteList(sprite[26], rolesCoordinate[26][2], 0, 240, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);

        // Builds the marquee text with one space per condition met; its length sets the wrap
        // point, so the text is rebuilt and scrollPos[1] recomputed on each HUD draw.
        String h = "";
        scrollPos[1] = 0;
        if (engine.unlockCosts[0][3] >= engine.unlockCosts[0][2]) {
            h = h + " ";
        }
        if (engine.itemCounts[0] == 1) {
            h = h + " ";
        }
        // Wrap point = text width + 180. Example: charWidth 6 and two spaces give 12 + 180 = 192,
        // so scrollPos[0] runs 0, 2, ... 190 and then restarts at 0.
        scrollPos[1] += charWidth * h.length() + 180;
        scrollPos[0] += 2;
        if (scrollPos[0] >= scrollPos[1] || scrollPos[0] < 0) {
            scrollPos[0] = 0;
        }
        // Scrolls h leftwards in the box x 36 to 284, y 202 to 230; the text x is 25 + 248 -
        // scrollPos[0], starting at 273 and moving 2 px per frame.
        this.drawScrollText(0, 36, 202, 248, 28, 25, h, 0xFFFFFF);
        if (engine.gameVars[97] == 1) {
            // tickCounter runs 1, 2, 3, 0, and the message is skipped on 0.
            tickCounter = ++tickCounter > 3 ? 0 : tickCounter;
            if (tickCounter > 0) {
                drawOutlinedText("\u041f\u043e\u0440\u0442\u0430\u043b \u0436\u0434\u0435\u0442 \u0432\u0430\u0441", 160, 96 - fontHeight, Graphics.HCENTER | Graphics.TOP,
                        graphics, fonts[0], 0xFFD900, 0);
            }
        }
    }

    /**
     * Draws a number as digit poses of group 26 at screen position (x, y). anchor 0 starts the
     * first digit at x, 1 ends the last digit at x and 2 centres the digits on x, with space as
     * the pitch. Example: 472 with space 6 and anchor 1 at x 280 puts the digits at 268, 274 and
     * 280.
     */
    private void drawNumber(Image[][] spriteMapSrc, int activitySprite, int roleId, int spriteNim, int x, int y, int space, int anchor, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        int digits = GameUtils.digitCount(spriteNim);
        int skip = x;
        switch (anchor) {
            case 0:
                skip = x;
                break;
            case 1:
                skip = x - (digits - 1) * space;
                break;
            case 2:
                skip = x - (digits - 1) * space / 2;
                break;
            default:
                break;
        }
        // The glyph for position i is pose roleId + n, so the poses from roleId upward hold the
        // digit glyphs; the HUD passes 8 for its readouts and 23 for the item counts.
        for (int i = 0; i < digits; i++) {
            int n = spriteNim % GameUtils.pow10(digits + 1 - i) / GameUtils.pow10(digits - i);
            drawSpriteList(spriteMapSrc[26], rolesCoordinate[26][roleId + n], skip + i * space, 240 - y, sMapFile2[26], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
    }

    /**
     * Draws a two-tone bar: a full-height box in color1 and over it a box in color2 one pixel
     * lower and two pixels shorter, which leaves a color1 line above and below. The width is
     * length * value / max, so max must not be 0; e.g. length 100, value 30 and max 120 give 25
     * px.
     */
    private void drawGauge(int x, int y, int length, int height, int value, int max, int color1, int color2) {
        GameScreen.fillBox(x, y, length * value / max, height, color1);
        GameScreen.fillBox(x, y + 1, length * value / max, height - 2, color2);
    }

    /**
     * Draws the pause menu: panel pose 0 of group 27, an animation, a cursor bar behind the row
     * picked by toolPage[0], the row labels, and grey copies of locked rows with a hint at the
     * bottom when the cursor is on one. toolBag sets how many rows are drawn, and mText has seven
     * labels, so toolBag must not be longer than that.
     */
    public final void drawMapMenu(Image[][] imgTemp, Actor mainRole, byte[] toolBag, byte[] toolPage, short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        engine.drawAnimation(mainRole.animations[15], 0, 0);

        final String mText[] = {"\u041a\u0430\u0440\u0442\u0430 ", "\u0411\u043e\u0441\u0441\u044b",
                "\u041b\u0430\u0432\u043a\u0430 \u0432 \u043a\u0430\u0440\u043c\u0430\u043d\u0435",
                "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0438\u0433\u0440\u0443",
                "\u041f\u043e\u043c\u043e\u0449\u044c", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
                "\u0412 \u041c\u0435\u043d\u044e"};
        // The cursor origin sits at y 54 + 17 * row, two pixels above the label of that row at 56
        // + 17 * row.
        drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (54 + 17 * toolPage[0]), sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        for (int i = 0; i < toolBag.length; i++) {
            drawOutlinedText(mText[i], 160, 56 + i * 17, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0xFDFFCA, 0);
        }

        // locked entries are greyed out
        if (engine.itemCounts[0] == 0) {
            // The hint at y 223 shows when the row under the cursor holds 33; the second greyed
            // row below uses 31 the same way.
            if (toolBag[toolPage[0]] == 33) {
                this.drawText("\u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u043e", 160, 223, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
            }
            // Redraws label 2 at its row position (56 + 2 * 17 = 90) in grey with a light outline,
            // on top of the normal label drawn above.
            drawOutlinedText(mText[2], 160, 90, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0x4F4F3F, 0xAFAFAF);
        }
        // Row 1 (y 73) is greyed while unlockCosts[0][3] is below unlockCosts[0][2]; drawHud adds
        // a marquee space under the opposite condition.
        if (engine.unlockCosts[0][3] < engine.unlockCosts[0][2]) {
            if (toolBag[toolPage[0]] == 31) {
                this.drawText("\u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u043e", 160, 223, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
            }
            drawOutlinedText(mText[1], 160, 73, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0x4F4F3F, 0xAFAFAF);
        }

        // Poses 16 and 48 are drawn last so they cover the rows and the cursor.
        drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        drawSpriteList(imgTemp[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
    }

    /**
     * Draws s in the given colour and font after setTextStyle has reset the clip to the full
     * screen, so the text is not cut by a clip left behind by fillBox or drawFrame.
     */
    public final void drawText(String s, int x, int y, int anchor, int color, Font font) {
        GameScreen.setTextStyle(color, font);
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * Sets colour and font on the static graphics and resets the clip to the full 320x240 screen;
     * callers then use graphics.drawString directly for several lines in one style.
     */
    public static void setTextStyle(int color, Font font) {

        GameScreen.graphics.setColor(color);
        GameScreen.graphics.setFont(font);
        GameScreen.graphics.setClip(0, 0, 320, 240);

    }

    /**
     * Draws the detail page of the weapon at list position itemPage[0][0]: icon, level, attack,
     * experience, description, three charm slots and, in mode 3, the result box.
     * toolBagStage[itemId] holds at [1] the index used for the icon pose (plus 35), the experience
     * table and the description, at [2] the level, and at 3 to 8 three slot pairs {state, charm
     * id}. Attack is weaponAttack * levelAttackPercent[level] / 100; e.g. 40 at 150 percent shows
     * 60.
     */
    public final void drawItemInfo(Image[][] imgTemp, byte mode, byte showWindow, Actor actor,
            byte[][] toolBagStage, int[] toolBagExp, byte[] toolBagPage, byte[][] itemPage, Hero role, String[][] roleSkill,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][2], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

        byte itemId = toolBagPage[itemPage[0][0]];
        byte iconIndex = toolBagStage[itemId][1];

        drawSpriteList(imgTemp[27], rolesCoordinate[27][iconIndex + 35], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // Animation 8 marks the weapon that is currently equipped.
        if (itemId == role.weaponId) {
            engine.drawAnimation(actor.animations[8], 0, 0);
        }
        engine.drawAnimation(actor.animations[1], 60, 0);

        this.drawText("\u0410\u0442\u0430\u043a\u0430: " + engine.weaponAttack[itemId] * engine.levelAttackPercent[toolBagStage[itemId][2]] / 100,
                160, 59, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        this.drawText("\u0423\u0440\u043e\u0432\u0435\u043d\u044c: " + toolBagStage[itemId][2], 113, 81, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        {
            // Levels below 4 show current over needed experience; level 4 and above show dashes,
            // matching the full weapon gauge in drawHud.
            String s = ("\u041e\u043f\u044b\u0442: " + (toolBagStage[itemId][2] < 4
                    ? toolBagExp[itemId] + "/" + engine.expToNextLevel(toolBagStage[itemId][1], toolBagStage[itemId][2])
                    : "----"));
            this.drawText(s, 185, 81, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        {
            String tips = "\u0410\u0442\u0430\u043a\u0430 " + engine.weaponAttack[itemId] + ", " + roleSkill[3][iconIndex];

            GameScreen.drawWrappedText(GameScreen.graphics, tips, 0xFDFFCA, 113,
                    103, 22, 175, fonts[0]);
        }
        // Slot state -1 shows pose 43 with a locked label, 0 shows pose 43 with an empty label,
        // and any other value shows the charm whose id follows the state. Rows are 20 px apart,
        // with sprites at y 143 + 20 * i and text at 146 + 20 * i.
        for (int i = 0; i < 3; i++) {
            if (toolBagStage[itemId][3 + (i << 1)] == -1) {
                drawSpriteList(imgTemp[28], rolesCoordinate[28][43], 111, 240 - (155 + i * 20) + 12, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u043e", 140, 158 + i * 20 - 12, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (toolBagStage[itemId][3 + (i << 1)] == 0) {
                drawSpriteList(imgTemp[28], rolesCoordinate[28][43], 111, 240 - (155 + i * 20) + 12, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u043f\u0443\u0441\u0442\u043e", 140, 158 + i * 20 - 12, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else {
                drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.charmIcons[toolBagStage[itemId][3 + i * 2 + 1]]], 111, 240 - (155 + i * 20) + 12, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText(roleSkill[0][toolBagStage[itemId][3 + (i << 1) + 1]], 140, 158 + i * 20 - 12, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        }

        drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        engine.drawAnimation(actor.animations[11], 60, -215);
        // Mode 3 overlays the result box; showWindow 0 and 1 pick the message, and other values
        // draw only the backdrop pose 20.
        if (mode == 3) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            switch (showWindow) {
                case 0:
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u044d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!", 160, 102, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    return;
                case 1:
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u0423\u0436\u0435 \u044d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!", 160, 102, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the item use page: a three-row window over toolBagPage with icon, name and count, a
     * scrollbar, the description of the selected item, and in modes 2 and 3 the confirm and result
     * boxes. toolBagStage[0] is the cursor: [0] the selected list position, [1] the highlighted
     * row 0 to 2 and [2] the first visible position, so the rows show toolBagPage[[2]] onward.
     */
    public final void drawPurchaseScreen(Image[][] imgTemp, byte mode, Actor actor,
            byte[] toolBagPage, byte[][] toolBagStage, int[] toolBagExp, String[][] roleSkill,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][3], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

        engine.drawAnimation(actor.animations[0], -80, -10);
        // Cursor bar at y 67 + 26 * row, lined up with the row icons at 67 + 26 * i and labels at
        // 68 + 26 * i.
        drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (67 + 26 * toolBagStage[0][1]), sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // The loop stops at three rows or at the list length, so a list of one or two items shows
        // that many rows.
        for (int i = 0; i < 3 && i < toolBagPage.length; i++) {
            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolBagPage[toolBagStage[0][2] + i]]], 105, 240 - (67 + i * 26), sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            if (i == toolBagStage[0][1]) {
                drawOutlinedText(roleSkill[4][toolBagPage[toolBagStage[0][2] + i]], 185, 68 + i * 26, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0xFDFFCA, 0);
            } else {
                this.drawText(roleSkill[4][toolBagPage[toolBagStage[0][2] + i]], 185, 68 + i * 26, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            // toolBagExp holds the owned count per item id, drawn as X followed by the number.
            this.drawText("X" + toolBagExp[toolBagPage[toolBagStage[0][2] + i]], 229, 68 + i * 26, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        engine.drawAnimation(actor.animations[10], 105, -(67 + 26 * toolBagStage[0][1]));
        this.drawScrollbar(imgTemp, 280, 49, toolBagStage[0][0], toolBagPage.length, sMapFile2, rolesCoordinate);
        GameScreen.drawWrappedText(graphics, roleSkill[5][toolBagPage[toolBagStage[0][0]]], 0xFDFFCA, 80, 157, 26, 200, fonts[0]);

        // Item ids 12 to 17 add pose 15.
        if (toolBagPage[toolBagStage[0][0]] >= 12 && toolBagPage[toolBagStage[0][0]] <= 17) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][15], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
        // Mode 2 asks for confirmation and shows the selected item in the centre of the box.
        if (mode == 2) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolBagPage[toolBagStage[0][0]]]], 130, 150, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText(roleSkill[4][toolBagPage[toolBagStage[0][0]]], 160, 82, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c?", 160, 112, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][15], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
        // Mode 3 shows the outcome from engine.useResult: 0 reports the new health for ids 12 to
        // 14, the new magic for 15 or a fixed message for 16; 1 picks a refusal message for ids 12
        // to 14, 15 or 17.
        if (mode == 3) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            if (engine.useResult == 0) {
                switch (toolBagPage[toolBagStage[0][0]]) {
                    case 12:
                    case 13:
                    case 14:
                        this.drawText("\u0416\u0438\u0437\u043d\u044c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430: ", 160, 82, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        this.drawText("" + engine.player.hp[0] + "/" + engine.player.hp[1], 160, 112, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    case 15:
                        this.drawText("\u041c\u0430\u0433\u0438\u044f \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430: ", 160, 82, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        this.drawText("" + engine.player.mp[0] + "/" + engine.player.mp[1], 160, 112, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    case 16:
                        this.drawText("\u0411\u0435\u0441\u043a. \u041c\u0430\u0433\u0438\u044f 30 \u0441\u0435\u043a.", 160, 104, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    default:
                        break;
                }
            } else if (engine.useResult == 1) {
                switch (toolBagPage[toolBagStage[0][0]]) {
                    case 12:
                    case 13:
                    case 14:
                        this.drawText("\u0416\u0438\u0437\u043d\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0430!", 160, 104, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    case 15:
                        this.drawText("\u041c\u0430\u0433\u0438\u044f \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0430!", 160, 104, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    case 17:
                        this.drawText("\u0412\u044b \u0432 \u0434\u0435\u0440\u0435\u0432\u043d\u0435!", 160, 82, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        this.drawText("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c!", 160, 112, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                        break;
                    default:
                        break;
                }
            }

            drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
    }

    /**
     * Draws the records page: a three-row menu of categories from roleSkill[8], a scrollbar, and
     * the detail of the selected category toolBagPage[toolBagStage[0][0]]: 0 play time, 1 kill
     * count, 2 portals, 3 map exploration, 4 relics, 5 charms, and 6 to 9 boss best times. Longer
     * lists scroll upward inside a clipped box using scrollState.
     */
    public final void drawShopScreen(Image[][] imgTemp, Actor mainRole, byte[] toolBagPage, byte[][] toolBagStage, String[][] roleSkill,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][5], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        engine.drawAnimation(mainRole.animations[0], -120, 10);
        // Rows are 22 px apart with the cursor 20 px higher than the base formula, at y 47 + 22 *
        // row, matching labels at 48 + 22 * i.
        drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (67 + 22 * toolBagStage[0][1]) + 20, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // Unlike drawPurchaseScreen this loop draws three rows without a length check, so
        // toolBagPage needs at least toolBagStage[0][2] + 3 entries.
        for (int i = 0; i < 3; i++) {
            if (i == toolBagStage[0][1]) {
                drawOutlinedText(roleSkill[8][toolBagPage[toolBagStage[0][2] + i]], 144, 68 + i * 22 - 20, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0xFDFFCA, 0);
            } else {
                this.drawText(roleSkill[8][toolBagPage[toolBagStage[0][2] + i]], 144, 68 + i * 22 - 20, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        }

        this.drawScrollbar(imgTemp, 280, 49, toolBagStage[0][0], toolBagPage.length, sMapFile2, rolesCoordinate);
        setTextStyle(0xFDFFCA, fonts[0]);
        switch (toolBagPage[toolBagStage[0][0]]) {
            case 0: {
                graphics.drawString("\u041e\u0431\u0449\u0435\u0435 \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b: ", 75, 132, Graphics.LEFT | Graphics.TOP);
                // Play time reads playTime[0] followed by the minutes and seconds of playTime[1];
                // the hour part from splitSeconds is not shown.
                int[] time = splitSeconds(engine.playTime[1]);
                graphics.drawString(twoDigits(engine.playTime[0]) + ":" + twoDigits(time[1]) + ":" + twoDigits(time[2]), 160, 154, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u0422\u0440\u0438 \u0447\u0430\u0441\u0430 \u0438\u0433\u0440\u044b \u0434\u0430\u0434\u0443\u0442:", 75, 176, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0427\u0430\u0440\u044b \u0414\u043e\u043f. \u041e\u043f\u044b\u0442 III \u0443\u0440\u043e\u0432\u043d\u044f!", 70, 198, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 1:
                this.drawScrollText(1, 75, 132, 170, 44, 132, "\u0423\u0431\u0438\u0442\u043e \u0432\u0440\u0430\u0433\u043e\u0432: " + engine.killCount[0], 0xFDFFCA);
                this.drawScrollText(1, 75, 132, 170, 44, 154, "\u0423\u0431\u0438\u0442\u044c 1000: ", 0xFDFFCA);
                this.drawScrollText(1, 70, 132, 170, 44, 176, "\u0427\u0430\u0440\u044b \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c II", 0xFDFFCA);
                this.drawScrollText(1, 75, 132, 170, 44, 198, "\u0423\u0431\u0438\u0442\u044c 5000: ", 0xFDFFCA);
                this.drawScrollText(1, 70, 132, 170, 44, 220, "\u0427\u0430\u0440\u044b \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c III", 0xFDFFCA);
                break;
            case 2:
                graphics.drawString("\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u043f\u043e\u0440\u0442\u0430\u043b\u043e\u0432: " + engine.portalPercent() + "%", 75, 132, Graphics.LEFT | Graphics.TOP);
                // Each of the 22 portals takes two lines, 44 px per portal: the name at 154 + 44 *
                // i and the status at 154 + 44 * i + 22. Closed portals, with portals[i][0] equal
                // to 0, show roleSkill[12][i] in red.
                for (int i = 0; i < 22; i++) {
                    if (engine.portals[i][0] == 0) {
                        this.drawScrollText(1, 75, 154, 170, 44, 154 + (i << 1) * 22, roleSkill[11][i], 0xFF0000);
                        this.drawScrollText(1, 75, 154, 170, 44, 154 + ((i << 1) + 1) * 22, roleSkill[12][i], 0xFF0000);
                    } else {
                        this.drawScrollText(1, 75, 154, 170, 44, 154 + (i << 1) * 22, roleSkill[11][i], 0xFDFFCA);
                        this.drawScrollText(1, 75, 154, 170, 44, 154 + ((i << 1) + 1) * 22, "\u043f\u043e\u0440\u0442\u0430\u043b \u043e\u0442\u043a\u0440\u044b\u0442", 0xFDFFCA);
                    }
                }
                break;
            case 3:
                // mapExploreTotal is divided by 22, the map count used here, giving the average; a
                // total of 1100 reads 50%.
                graphics.drawString("\u041e\u0442\u043a\u0440\u044b\u0442\u043e: " + engine.mapExploreTotal() / 22 + "%", 75, 132, Graphics.LEFT | Graphics.TOP);
                for (int i = 0; i < 22; i++) {
                    this.drawScrollText(1, 75, 154, 170, 44, 154 + i * 22, roleSkill[11][i] + " " + engine.mapExplored[i] + "%", 0xFDFFCA);
                }
                break;
            case 4:
                graphics.drawString("\u0421\u043e\u0431\u0440\u0430\u043d\u043e: " + engine.relicPercent() + "%", 75, 132, Graphics.LEFT | Graphics.TOP);
                // Ten relic lines, each red when relicsFound[i] is 0.
                for (int i = 0; i < 10; i++) {
                    this.drawScrollText(1, 75, 154, 170, 44, 154 + i * 22, roleSkill[10][i], engine.relicsFound[i] == 0 ? 0xFF0000 : 0xFDFFCA);
                }
                break;
            case 5:
                graphics.drawString("\u0421\u043e\u0431\u0440\u0430\u043d\u043e: " + engine.charmPercent() + "%", 75, 132, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0423\u0441\u043b\u043e\u0432\u0438\u044f \u043c\u043e\u0436\u043d\u043e ", 75, 154, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u043f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u043d\u0430 IV \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0435", 75, 176, Graphics.LEFT | Graphics.TOP);
                break;
            case 6: {
                graphics.drawString("\u0411\u043e\u0441\u0441: \u041a\u043e\u0440\u043e\u043b\u0435\u0432\u0430 \u0417\u043c\u0435\u0439", 75, 132, Graphics.LEFT | Graphics.TOP);
                // Cases 6 to 9 show best times from recordTimes[5] to recordTimes[8] as minutes
                // and seconds, padded with a space by twoDigits.
                int[] time = splitSeconds(engine.recordTimes[5]);
                graphics.drawString("\u0412\u0440\u0435\u043c\u044f: " + twoDigits(time[1]) + ":" + twoDigits(time[2]), 75, 154, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441. \u0434\u0430\u0441\u0442: ", 75, 176, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0427\u0430\u0440\u044b \u0423\u0434\u0430\u0447\u0430 III", 70, 198, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 7: {
                graphics.drawString("\u0411\u043e\u0441\u0441: \u0421\u043c\u0435\u0440\u0442\u044c", 75, 132, Graphics.LEFT | Graphics.TOP);
                int[] time = splitSeconds(engine.recordTimes[6]);
                graphics.drawString("\u0412\u0440\u0435\u043c\u044f: " + twoDigits(time[1]) + ":" + twoDigits(time[2]), 75, 154, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441. \u0434\u0430\u0441\u0442: ", 75, 176, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0427\u0430\u0440\u044b \u0417\u0430\u0449\u0438\u0442\u0430 III", 70, 198, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 8: {
                graphics.drawString("\u0411\u043e\u0441\u0441: \u0413\u0440\u0430\u0444", 75, 132, Graphics.LEFT | Graphics.TOP);
                int[] time = splitSeconds(engine.recordTimes[7]);
                graphics.drawString("\u0412\u0440\u0435\u043c\u044f: " + twoDigits(time[1]) + ":" + twoDigits(time[2]), 75, 154, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441. \u0434\u0430\u0441\u0442: ", 75, 176, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0427\u0430\u0440\u044b \u041c\u0430\u0433. \u0410\u0442\u0430\u043a\u0430 III", 70, 198, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 9: {
                graphics.drawString("\u0411\u043e\u0441\u0441: \u041f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u043a \u0410\u0434\u0430", 75, 132, Graphics.LEFT | Graphics.TOP);
                int[] time = splitSeconds(engine.recordTimes[8]);
                graphics.drawString("\u0412\u0440\u0435\u043c\u044f: " + twoDigits(time[1]) + ":" + twoDigits(time[2]), 75, 154, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441. \u0434\u0430\u0441\u0442: ", 75, 176, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u0427\u0430\u0440\u044b \u0410\u0442\u0430\u043a\u0430 III", 70, 198, Graphics.LEFT | Graphics.TOP);
                break;
            }
            default:
                break;
        }
        // The vertical scroll moves 2 px per draw and restarts after scrollState[1] + 66 px.
        scrollState[0] += 2;
        if (scrollState[0] >= scrollState[1] + 66) {
            scrollState[0] = 0;
        }
    }

    /**
     * Draws the charm list: three rows of icon, name and owned mark (pOb[id][0] equal to 1 gives V
     * and cream text, otherwise X and red), a scrollbar, and the selected charm's name, a
     * horizontally scrolling condition text and either the owned message or progress towards the
     * condition. Cursor state is toolBagStage[0], laid out as in drawPurchaseScreen.
     */
    public final void drawStockScreen(Image[][] imgTemp, Actor mainRole, byte[] toolBagPage, short[][] pOb, byte[][] toolBagStage,
            Hero role, String[][] roleSkill, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        drawSpriteList(imgTemp[27], rolesCoordinate[27][4], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        engine.drawAnimation(mainRole.animations[0], -120, 7);
        // Rows are 22 px apart and 15 px higher than the base 67 + 22 * i.
        drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (67 + 22 * toolBagStage[0][1]) + 15, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        for (int i = 0; i < 3; i++) {
            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.charmIcons[toolBagPage[toolBagStage[0][2] + i]]], 65, 240 - (67 + i * 22) + 15, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            if (i == toolBagStage[0][1]) {
                drawOutlinedText(roleSkill[6][toolBagPage[toolBagStage[0][2] + i]], 145, 68 + i * 22 - 15, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], pOb[toolBagPage[toolBagStage[0][2] + i]][0] == 1 ? 0xFDFFCA : 0xFF0000, 0);
            } else {
                this.drawText(roleSkill[6][toolBagPage[toolBagStage[0][2] + i]], 145, 68 + i * 22 - 15, Graphics.HCENTER | Graphics.TOP, pOb[toolBagPage[toolBagStage[0][2] + i]][0] == 1 ? 0xFDFFCA : 0xFF0000, fonts[0]);
            }
            this.drawText(pOb[toolBagPage[toolBagStage[0][2] + i]][0] == 1 ? "V" : "X", 190, 68 + i * 22 - 15, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        engine.drawAnimation(mainRole.animations[10], 65, -(67 + 22 * toolBagStage[0][1]) + 15);
        this.drawScrollbar(imgTemp, 280, 49, toolBagStage[0][0], toolBagPage.length, sMapFile2, rolesCoordinate);
        this.drawText(roleSkill[0][toolBagPage[toolBagStage[0][0]]], 120, 132, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);

        String progress = "";
        setTextStyle(0xFDFFCA, fonts[0]);
        // The condition scrolls left in the box x 28 to 292, y 153 to 174, from x 292 -
        // scrollPos[0]. It wraps after scrollPos[1] + 264 px, when the text's right end has
        // reached x 28 if scrollPos[1] equals the text width.
        drawScrollText(0, 28, 153, 264, 21, 28, roleSkill[7][toolBagPage[toolBagStage[0][0]]], 0xFDFFCA);
        scrollPos[0] = scrollPos[0] + 2;
        if (scrollPos[0] >= scrollPos[1] + 320 - 56) {
            scrollPos[0] = 0;
        }
        setTextStyle(0xFDFFCA, fonts[0]);
        // Owned charms return after two lines; the rest go on to a progress line in cyan chosen by
        // charm id.
        if (pOb[toolBagPage[toolBagStage[0][0]]][0] == 1) {
            graphics.drawString(" \u0440\u0430\u0437 " + roleSkill[9][toolBagPage[toolBagStage[0][0]]], 68, 174, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("\u0427\u0430\u0440\u044b \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u044b", 68, 195, Graphics.LEFT | Graphics.TOP);
            return;
        }
        graphics.setColor(0x00FFFF);
        graphics.drawString(" \u0440\u0430\u0437 " + roleSkill[9][toolBagPage[toolBagStage[0][0]]], 68, 174, Graphics.LEFT | Graphics.TOP);
        // Progress sources: 1 attack, 3 max magic, 10 and 11 kill count, 13 points, 16 gold, 14
        // play time, and 2, 5, 8, 17 the best times recordTimes[8], [7], [6], [5]. Ids 4, 7, 9 and
        // 15 show a fixed message, and other ids leave the line empty.
        switch (toolBagPage[toolBagStage[0][0]]) {
            case 1:
                progress = "\u0422\u0435\u043a. \u0410\u0442\u0430\u043a\u0430: " + role.attack[1];
                break;
            case 2: {
                int[] time = splitSeconds(engine.recordTimes[8]);
                progress = "\u0423\u0431\u0438\u0442\u043e: " + twoDigits(time[1]) + ":" + twoDigits(time[2]);
                break;
            }
            case 3:
                progress = "\u0426\u0435\u043d\u0430(\u0432\u0441\u0435\u0433\u043e): " + role.mp[1];
                break;
            case 4:
            case 7:
            case 9:
            case 15:
                progress = "\u041d\u0435 \u043f\u043e\u0431\u0435\u0436\u0434\u0435\u043d!";
                break;
            case 5: {
                int[] time = splitSeconds(engine.recordTimes[7]);
                progress = "\u0423\u0431\u0438\u0442\u043e: " + twoDigits(time[1]) + ":" + twoDigits(time[2]);
                break;
            }
            case 8: {
                int[] time = splitSeconds(engine.recordTimes[6]);
                progress = "\u0423\u0431\u0438\u0442\u043e: " + twoDigits(time[1]) + ":" + twoDigits(time[2]);
                break;
            }
            case 10:
            case 11:
                progress = "\u0422\u0435\u043a. \u0443\u0440\u043e\u0432\u0435\u043d\u044c: " + engine.killCount[0];
                break;
            case 13:
                progress = "\u0414\u0435\u043d\u044c\u0433\u0438: " + role.points[0];
                break;
            case 14: {
                int[] time = splitSeconds(engine.playTime[1]);
                progress = "\u0423\u0431\u0438\u0442\u043e: " + twoDigits(engine.playTime[0]) + ":" + twoDigits(time[1]) + ":" + twoDigits(time[2]);
                break;
            }
            case 16:
                progress = "\u0422\u0435\u043a. \u041c\u0430\u0433\u0438\u044f: " + role.gold[0];
                break;
            case 17: {
                int[] time = splitSeconds(engine.recordTimes[5]);
                progress = "\u0423\u0431\u0438\u0442\u043e: " + twoDigits(time[1]) + ":" + twoDigits(time[2]);
                break;
            }
            default:
                break;
        }
        graphics.drawString(progress, 68, 195, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the track (pose 14) at a fixed place and the thumb (pose 13) between y 49 and 150 in
     * proportion to index of count. Example: index 5 of 20 gives 49 + 505 / 20 = 74. The first and
     * last index are pinned to 49 and 150 so the thumb touches the track ends. count must be above
     * 0, as the division comes before the checks.
     */
    private void drawScrollbar(Image[][] imgTemp, int x, int y, int index, int count, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        drawSpriteList(imgTemp[27], rolesCoordinate[27][14], 280, 191, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        int thumbY = 49 + index * 101 / count;
        if (index == 0) {
            thumbY = 49;
        } else if (index == count - 1) {
            thumbY = 150;
        }
        drawSpriteList(imgTemp[27], rolesCoordinate[27][13], 280, 240 - thumbY, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
    }

    /**
     * Draws the shop buy page. Mode 0 is the item list; mode 1 the quantity page; modes 2 and 3
     * show the quantity page for ids 8 to 17 and the list for other ids, then add a confirm box or
     * the result box picked by toolBuy. itemPage[0] is the cursor ([0] selected position, [1]
     * highlighted row, [2] first visible position) and engine.gameVars[8] is the quantity.
     */
    public final void drawBuyScreen(Image[][] imgTemp, Actor role, byte toolBuy, int[] toolBagExp, byte[] toolBagPage,
            byte mode, byte[][] itemPage, Hero hero, String[][] roleSkill,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][6], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // Picks the quantity branch when mode is 1 or above 3, or mode is 2 or 3 with an id from 8
        // to 17; for modes above 3 the inner test below fails, so only the panel shows.
        if (mode != 0 && (mode != 2 && mode != 3 || toolBagPage[itemPage[0][0]] >= 8 && toolBagPage[itemPage[0][0]] <= 17)) {
            // quantity selection for stackable items
            if (mode == 1 || (mode == 2 || mode == 3) && toolBagPage[itemPage[0][0]] >= 8 && toolBagPage[itemPage[0][0]] <= 17) {
                // Quantity page: icon, unit price, quantity gameVars[8], buyPrice for that
                // quantity, the count owned and the gold held.
                drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolBagPage[itemPage[0][0]]]], 68, 180, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("" + roleSkill[4][toolBagPage[itemPage[0][0]]] + "    " + engine.buyPrice(toolBagPage[itemPage[0][0]], 1), 112, 53, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u041a\u0443\u043f\u0438\u0442\u044c (\u0448\u0442.): ", 93, 34, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                engine.drawAnimation(role.animations[7], 0, 0);
                this.drawText("" + engine.gameVars[8], 164, 105, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u0426\u0435\u043d\u0430: " + engine.buyPrice(toolBagPage[itemPage[0][0]], engine.gameVars[8]), 93, 149, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u0423 \u0432\u0430\u0441 (\u0448\u0442.):  " + toolBagExp[toolBagPage[itemPage[0][0]]], 93, 176, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("" + hero.gold[0], 160, 194, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        } else {
            engine.drawAnimation(role.animations[0], -80, 10);
            this.drawText("\u0426\u0435\u043d\u0430", 249, 30, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u0423 \u0432\u0430\u0441: " + toolBagExp[toolBagPage[itemPage[0][0]]], 163, 173, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            // Cursor at y 47 + 26 * row, matching labels at 48 + 26 * i.
            drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (67 + 26 * itemPage[0][1]) + 20, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            for (int i = 0; i < 3 && i < toolBagPage.length; i++) {
                drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolBagPage[itemPage[0][2] + i]]], 105, 240 - (67 + i * 26) + 20, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                if (i == itemPage[0][1]) {
                    // Name colour: weapon ids 18 to 27 use colorForLevel(id - 18), ids 0 to 2 with
                    // an owned count of 1 are grey, and other ids are cream.
                    drawOutlinedText(roleSkill[4][toolBagPage[itemPage[0][2] + i]], 185, 68 + i * 26 - 20, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0],
                            toolBagPage[itemPage[0][2] + i] >= 18 && toolBagPage[itemPage[0][2] + i] <= 27 ? colorForLevel(toolBagPage[itemPage[0][2] + i] - 18)
                            : toolBagPage[itemPage[0][2] + i] >= 0 && toolBagPage[itemPage[0][2] + i] <= 2 && toolBagExp[toolBagPage[itemPage[0][2] + i]] == 1 ? 0x3F3F3F
                            : 0xFDFFCA, 0);
                } else {
                    this.drawText(roleSkill[4][toolBagPage[itemPage[0][2] + i]], 185, 68 + i * 26 - 20, Graphics.HCENTER | Graphics.TOP,
                            toolBagPage[itemPage[0][2] + i] >= 18 && toolBagPage[itemPage[0][2] + i] <= 27 ? colorForLevel(toolBagPage[itemPage[0][2] + i] - 18)
                            : toolBagPage[itemPage[0][2] + i] >= 0 && toolBagPage[itemPage[0][2] + i] <= 2 && toolBagExp[toolBagPage[itemPage[0][2] + i]] == 1 ? 0x3F3F3F
                            : 0xFDFFCA, fonts[0]);
                }
                this.drawText("" + engine.buyPrice(toolBagPage[itemPage[0][2] + i], 1), 249, 68 + i * 26 - 20, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            engine.drawAnimation(role.animations[10], 105, -(67 + 26 * itemPage[0][1]) + 20);
            this.drawScrollbar(imgTemp, 280, 49, itemPage[0][0], toolBagPage.length, sMapFile2, rolesCoordinate);
            // Ids below 18 use their description; weapons show base attack from weaponBaseStats[id
            // - 18][0] followed by roleSkill[3].
            if (toolBagPage[itemPage[0][0]] < 18) {
                GameScreen.drawWrappedText(GameScreen.graphics, roleSkill[5][toolBagPage[itemPage[0][0]]], 0xFDFFCA,
                        60, 128, 26, 205, fonts[0]);
            } else {
                GameScreen.drawWrappedText(GameScreen.graphics, "\u0410\u0442\u0430\u043a\u0430 " + engine.weaponBaseStats[toolBagPage[itemPage[0][0]] - 18][0] + ", " + roleSkill[3][toolBagPage[itemPage[0][0]] - 18],
                        0xFDFFCA, 60, 128, 26, 205, fonts[0]);
            }
            this.drawText("" + hero.gold[0], 160, 194, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            // toolBuy 1 and 2 in mode 0 open a yes/no box over the list.
            if (mode == 0 && toolBuy == 1) {
                drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                GameScreen.drawWrappedText(GameScreen.graphics, "\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0443\u043c\u043a\u0443 \u0434\u043b\u044f \u0437\u0435\u043b\u0438\u0439? #n \u041c\u0430\u043a\u0441. \u043a\u043e\u043b-\u0432\u043e \u0437\u0435\u043b\u0438\u0439 = 999",
                        0xFDFFCA, 97, 86, 28, 138, fonts[0]);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            } else if (mode == 0 && toolBuy == 2) {
                drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                GameScreen.drawWrappedText(GameScreen.graphics, "\u041a\u0443\u043f\u0438\u0442\u044c ", 0xFDFFCA,
                        127, 86, 28, 108, fonts[0]);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            }
            this.drawText(" ", 160, 240 - fontHeight + 2, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        // Mode 2 confirm box; hero.gold[1] is shown as the total price.
        if (mode == 2) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][11], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText("\u041a\u0443\u043f\u0438\u0442\u044c " + engine.gameVars[8] + " \u0448\u0442.:", 160, 63, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolBagPage[itemPage[0][0]]]], 109, 161, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText(roleSkill[4][toolBagPage[itemPage[0][0]]], 137, 89, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): " + hero.gold[1], 160, 115, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u041a\u0443\u043f\u0438\u0442\u044c?", 160, 141, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][45], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
        if (mode == 3) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            // Result messages indexed by toolBuy 0 to 4; entry 3 has two lines and is drawn on two
            // rows, the others on one.
            String buyBuffer[][] = {
                {"\u041a\u0443\u043f\u043b\u0435\u043d\u043e!"},
                {"\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0437\u043e\u043b\u043e\u0442\u0430"},
                {"\u0412\u044b \u0443\u0436\u0435 \u043d\u0435\u0441\u0435\u0442\u0435 \u043c\u0430\u043a\u0441. \u043a\u043e\u043b-\u0432\u043e!"},
                {"\u041a\u0443\u043f\u043b\u0435\u043d\u043e!",
                    "\u0438\u0441\u043f. \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438"},
                {"\u0423\u0436\u0435 \u043a\u0443\u043f\u043b\u0435\u043d\u043e! "}
            };
            if (toolBuy == 3) {
                this.drawText(buyBuffer[toolBuy][0], 160, 86, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText(buyBuffer[toolBuy][1], 160, 114, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else {
                this.drawText(buyBuffer[toolBuy][0], 160, 104, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
    }

    /**
     * Draws the shop sell page. itemPage is one list of items followed by weapons: positions below
     * toolBagPage.length hold item ids, later positions hold weapon slot indexes into toolSV,
     * whose [1] plus 18 is the id used for icons and names. flag[0] is the cursor ([0] selected
     * position, [1] highlighted row, [2] first visible position) and gameVars[8] the quantity;
     * modes follow drawBuyScreen.
     */
    public final void drawSellScreen(Image[][] imgTemp, Actor role, byte toolBuy, int[] needToolExp, byte[] toolBagPage,
            byte[] itemPage, byte[][] toolSV, byte mode, byte[][] flag,
            Hero hero, String[][] roleSkill, short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][7], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // entries past the item list are weapons
        boolean isWeapon = flag[0][0] >= toolBagPage.length;
        // Example: position 12 in a list with 10 items is a weapon; if itemPage[12] is 3 and
        // toolSV[3][1] is 4, toolIdx is 22 and tmpToolIdx is 3.
        int toolIdx = flag[0][0] >= toolBagPage.length ? toolSV[itemPage[flag[0][0]]][1] + 18 : itemPage[flag[0][0]];
        // tmpToolIdx is what sellPrice and the weapon description receive: the slot index for
        // weapons, the item id otherwise.
        int tmpToolIdx = flag[0][0] >= toolBagPage.length ? itemPage[flag[0][0]] : toolIdx;

        // !isWeapon && (isWeapon || X) reduces to !isWeapon && X, so modes 2 and 3 use the
        // quantity page only for non-weapon ids 8 to 17, and weapons and other items stay on the
        // list.
        if (mode != 0 && (mode != 2 && mode != 3 || !isWeapon && (isWeapon || itemPage[flag[0][0]] >= 8 && itemPage[flag[0][0]] <= 17))) {
            if (mode == 1 || (mode == 2 || mode == 3) && toolIdx >= 8 && toolIdx <= 17) {
                drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolIdx]], 108, 205, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("" + roleSkill[4][toolIdx] + "    " + engine.sellPrice(0, (byte) tmpToolIdx, 1), 132, 38, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u041a\u043e\u043b-\u0432\u043e: ", 113, 64, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                engine.drawAnimation(role.animations[7], 0, 0);
                this.drawText("" + engine.gameVars[8], 154, 105, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u0426\u0435\u043d\u0430: " + engine.sellPrice(0, (byte) tmpToolIdx, engine.gameVars[8]), 113, 149, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u0423 \u0432\u0430\u0441 (\u0448\u0442.): " + needToolExp[itemPage[flag[0][0]]], 113, 176, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("" + hero.gold[0], 160, 194, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        } else {
            engine.drawAnimation(role.animations[0], -80, 0);
            this.drawText("\u0426\u0435\u043d\u0430", 249, 33, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            if (isWeapon) {
                this.drawText("\u0423 \u0432\u0430\u0441: " + needToolExp[18 + toolSV[itemPage[flag[0][0]]][1]], 203, 133, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else {
                this.drawText("\u0423 \u0432\u0430\u0441: " + needToolExp[itemPage[flag[0][0]]], 203, 133, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            // Cursor at y 57 + 26 * row, matching labels at 58 + 26 * i.
            drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (27 + 26 * flag[0][1]) - 30, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            // This loop also stops at the end of itemPage, so a short list shows fewer rows.
            for (int i = 0; i < 3 && flag[0][2] + i < itemPage.length; i++) {
                // Each row uses the same split: a weapon maps to toolSV[slot][1] + 18 for display
                // and keeps the slot in k for colour and sellPrice, while an item uses its id for
                // both.
                boolean weaponRow = flag[0][2] + i >= toolBagPage.length;
                int j = weaponRow ? toolSV[itemPage[flag[0][2] + i]][1] + 18 : itemPage[flag[0][2] + i];
                int k;
                if (weaponRow) {
                    k = itemPage[flag[0][2] + i];
                } else {
                    k = j;
                }
                drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[j]], 105, 240 - (27 + i * 26) - 30, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                if (i == flag[0][1]) {
                    drawOutlinedText(roleSkill[4][j], 185, 28 + i * 26 + 30, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], weaponRow ? colorForLevel(toolSV[k][1]) : 0xFDFFCA, 0);
                } else {
                    this.drawText(roleSkill[4][j], 185, 28 + i * 26 + 30, Graphics.HCENTER | Graphics.TOP, weaponRow ? colorForLevel(toolSV[k][1]) : 0xFDFFCA, fonts[0]);
                }
                // sellPrice gets category 1 for weapon slots and 0 for items.
                this.drawText("" + engine.sellPrice(weaponRow ? 1 : 0, (byte) k, 1), 249, 28 + i * 26 + 30, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            engine.drawAnimation(role.animations[10], 105, -(27 + 26 * flag[0][1]) - 30);
            this.drawScrollbar(imgTemp, 280, 49, flag[0][0], itemPage.length, sMapFile2, rolesCoordinate);
            if (isWeapon) {
                GameScreen.drawWrappedText(GameScreen.graphics, "\u0410\u0442\u0430\u043a\u0430 " + engine.weaponAttack[tmpToolIdx] + ", " + roleSkill[3][toolSV[tmpToolIdx][1]], 0xFDFFCA,
                        60, 148, 26, 205, fonts[0]);
            } else {
                GameScreen.drawWrappedText(GameScreen.graphics, roleSkill[5][toolIdx], 0xFDFFCA,
                        60, 148, 26, 205, fonts[0]);
            }
            this.drawText("" + hero.gold[0], 160, 194, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        if (mode == 2) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][11], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText("\u041f\u0440\u043e\u0434\u0430\u0442\u044c " + engine.gameVars[8] + " \u0448\u0442.:", 180, 73, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.itemIcons[toolIdx]], 119, 141, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText(roleSkill[4][toolIdx], 167, 99, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): " + hero.gold[1], 180, 125, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u041f\u0440\u043e\u0434\u0430\u0442\u044c?", 180, 151, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][46], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
        if (mode == 3) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            String sellBuffer[][] = {
                {"\u041f\u0440\u043e\u0434\u0430\u043d\u043e!"},
                {"\u042d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!",
                    "\u041d\u0435\u043b\u044c\u0437\u044f \u043f\u0440\u043e\u0434\u0430\u0442\u044c!"}
            };
            // toolBuy 1 is the two-line message and 0 the one-line one; toolBuy must be 0 or 1 for
            // this table.
            if (toolBuy == 1) {
                this.drawText(sellBuffer[toolBuy][0], 160, 86, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText(sellBuffer[toolBuy][1], 160, 114, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else {
                this.drawText(sellBuffer[toolBuy][0], 160, 104, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
            drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
    }

    /**
     * Draws the map screen for the current map. itemPage lists rooms four bytes each, of which [0]
     * is the room type and [1] and [2] its cell x and y; roomSizes gives width and height in cells
     * per type. Cells are 16 px, placed relative to (roleV, roleT) with the origin at x 113, y 62
     * and y growing upward. Rooms are coloured by visit state and by membership in
     * toolBag[0..2][currentMap], doors come from toolBagPage, the player gets a dot and a pulsing
     * ring, and mode 0 adds a legend while mode 1 adds a hint.
     */
    public final void drawMinimap(Image[][] imgTemp, int mode, Actor role, byte[][][] toolBag, byte[] itemPage, byte[][] toolBagPage,
            byte[] visited, byte[] roomSizes, int playerX, int playerY, int roleV, int roleT, short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][18], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

        graphics.setColor(0xD0A460);

        // Clips the map to the window x 46 to 270, y 33 to 239.
        GameScreen.graphics.setClip(46, 33, 224, 206);
        // room outlines
        for (int i = 0; i < itemPage.length; i += 4) {
            // First pass: white boxes 2 px larger on each side, so after the fill pass each room
            // keeps a 2 px white border.
            byte k = roomSizes[itemPage[i] << 1];
            byte l = roomSizes[(itemPage[i] << 1) + 1];
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(113 + ((itemPage[i + 1] - roleV) << 4) - 2, 62 - ((itemPage[i + 2] - roleT + l) << 4) - 2, (k << 4) + 4, (l << 4) + 4);
        }
        for (int i = 0; i < itemPage.length; i += 4) {
            byte k = roomSizes[itemPage[i] << 1];
            byte l = roomSizes[(itemPage[i] << 1) + 1];
            graphics.setColor(0x3F3F3F);

            // Unvisited rooms are dark grey and visited rooms green; visited rooms in the three
            // toolBag lists then take red, orange or blue, later checks overriding earlier ones,
            // in the colours of the legend.
            if (visited[i / 4] == 1) {
                graphics.setColor(0x009F3C);
            }

            if (visited[i / 4] == 1) {

                if (GameUtils.indexOfByte((byte) (i / 4), toolBag[0][engine.currentMap]) >= 0) {
                    graphics.setColor(0xFF0000);
                }

                if (GameUtils.indexOfByte((byte) (i / 4), toolBag[1][engine.currentMap]) >= 0) {
                    graphics.setColor(0xFFB700);
                }

                if (GameUtils.indexOfByte((byte) (i / 4), toolBag[2][engine.currentMap]) >= 0) {
                    graphics.setColor(0x3DB4EB);
                }
            }
            // Example: a room sized 2 by 1 at cell (3, 1) with roleV 2 and roleT 0 fills from x
            // 113 + 16 = 129 and y 62 - (1 + 1) * 16 = 30, 32 by 16 px.
            graphics.fillRect(113 + ((itemPage[i + 1] - roleV) << 4), 62 - ((itemPage[i + 2] - roleT + l) << 4), k << 4, l << 4);

            if (visited[i / 4] == 1) {
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(113 + ((itemPage[i + 1] - roleV) << 4), 62 - ((itemPage[i + 2] - roleT + l) << 4), k << 4, l << 4);
            }
        }
        // doors between rooms
        for (int i = 0; i < itemPage.length; i += 4) {
            // toolBagPage[room] lists doors as triples {cell x, cell y, flags} within the room,
            // and doors are drawn only for visited rooms. Flag 8 marks the right edge of that
            // cell, 4 the left, 1 the top and 2 the bottom; each door is a dark blue line inset 3
            // px from the cell corners with white end marks.
            for (int j = 0; j < toolBagPage[i / 4].length; j += 3) {
                if (visited[i / 4] != 0) {
                    byte k1 = toolBagPage[i / 4][j];
                    byte i2 = toolBagPage[i / 4][j + 1];
                    if ((toolBagPage[i / 4][j + 2] & 8) == 8) {
                        int x1;
                        int x2 = x1 = 113 + ((itemPage[i + 1] + k1 + 1 - roleV) << 4);
                        int y1 = 62 - ((itemPage[i + 2] + i2 + 1 - roleT) << 4) + 3;
                        int y2 = 62 - ((itemPage[i + 2] + i2 - roleT) << 4) - 3;
                        graphics.setColor(0x006086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                        graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((toolBagPage[i / 4][j + 2] & 4) == 4) {
                        int x1;
                        int x2 = x1 = 113 + ((itemPage[i + 1] + k1 - roleV) << 4);
                        int y1 = 62 - ((itemPage[i + 2] + i2 + 1 - roleT) << 4) + 3;
                        int y2 = 62 - ((itemPage[i + 2] + i2 - roleT) << 4) - 3;
                        graphics.setColor(0x006086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                        graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((toolBagPage[i / 4][j + 2] & 1) == 1) {
                        int x1 = 113 + ((itemPage[i + 1] + k1 - roleV) << 4) + 3;
                        int x2 = 113 + ((itemPage[i + 1] + k1 + 1 - roleV) << 4) - 3;
                        int y1;
                        int y2 = y1 = 62 - ((itemPage[i + 2] + i2 + 1 - roleT) << 4);
                        graphics.setColor(0x006086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(x1, y1, x1, y2);
                        graphics.drawLine(x2, y1, x2, y2);
                    }
                    if ((toolBagPage[i / 4][j + 2] & 2) == 2) {
                        int x1 = 113 + ((itemPage[i + 1] + k1 - roleV) << 4) + 3;
                        int x2 = 113 + ((itemPage[i + 1] + k1 + 1 - roleV) << 4) - 3;
                        int y1;
                        int y2 = y1 = 62 - ((itemPage[i + 2] + i2 - roleT) << 4);
                        graphics.setColor(0x006086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawLine(x1, y1, x1, y2);
                        graphics.drawLine(x2, y1, x2, y2);
                    }
                }
            }
        }
        graphics.setColor(0xFF0000);
        // Player pixels scale to 16 px per 320 by 240 screen, so one screen is one cell. Example:
        // playerX 480 and roleV 0 give x 113 + 24 = 137; playerY 120 and roleT 0 give y 240 - 8 -
        // 178 = 54.
        graphics.fillRect(113 + (((playerX << 4) / 320) - (roleV << 4)), 240 - (((playerY << 4) / 240) - (roleT << 4)) - 178, 2, 2);
        GameUtils.drawRing(113 + (((playerX << 4) / 320) - (roleV << 4)), 240 - (((playerY << 4) / 240) - (roleT << 4)) - 178, blinkPhase, 0xFFFFFF, graphics);
        // The ring radius grows 2 px per draw from 2 to 10, then restarts.
        blinkPhase += 2;
        if (blinkPhase > 10) {
            blinkPhase = 2;
        }
        // Mode 0 adds the legend over a black strip and returns; its text is drawn under the clip
        // fillBox left, which covers y 177 to 240.
        if (mode == 0) {
            GameScreen.fillBox(0, 177, 320, 63, 0x000000);
            graphics.setColor(0xFF0000);
            graphics.fillRect(2, 196, 12, 12);
            graphics.setColor(0x3DB4EB);
            graphics.fillRect(62, 196, 12, 12);
            graphics.setColor(0xFFB700);
            graphics.fillRect(122, 196, 12, 12);
            graphics.setColor(0xD0A460);
            graphics.drawString("\u0411\u041e\u0421\u0421", 17, 196, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("\u0421\u043e\u0445\u0440\u0430\u043d.", 77, 196, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("\u041f\u043e\u0440\u0442\u0430\u043b", 137, 196, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("\u041a\u0430\u0440\u0442\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430: " + engine.mapExplored[engine.currentMap] + "%", 160, 239, Graphics.HCENTER | Graphics.BOTTOM);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            engine.drawAnimation(role.animations[5], 0, 0);
            return;
        }
        // Mode 1 shows a key hint at y 180 instead.
        if (mode == 1) {
            this.drawText("0 - \u043c\u0438\u043d\u0438\u043a\u0430\u0440\u0442\u0430", 160, 180, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
        }

    }

    /**
     * Draws the menu screen between animations 3 and 2. When gameVars[73] is 1 the menu is shown:
     * the selected row npc[0][0] appears as a pose of group 33, taken from menuWithSaveFrames if
     * gameVars[34] is above 0 and from menuFrames otherwise, two images alternate at the bottom
     * right, and npcPos 1 adds a yes/no box. Otherwise animation 0 is drawn.
     */
    public final void drawDialog(Image[] dialog, byte[][] npc, int npcPos,
            Actor actor, Image[][] image, short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        engine.drawAnimation(actor.animations[3], 160, -120);
        if (engine.gameVars[73] == 1) {

            engine.drawAnimation(actor.animations[1], 160, -120);
            if (engine.gameVars[34] > 0) {
                drawSpriteList(image[33], rolesCoordinate[33][menuWithSaveFrames[npc[0][0]]], 160, 144, sMapFile2[33], (byte) 1, 0, 0, 0, 0, 320, 240);
            } else {
                drawSpriteList(image[33], rolesCoordinate[33][menuFrames[npc[0][0]]], 160, 144, sMapFile2[33], (byte) 1, 0, 0, 0, 0, 320, 240);
            }
            // animFrame alternates 1 and 0, so dialog[5] and dialog[6] swap on each frame.
            animFrame = ++animFrame >= 2
                    ? 0 : animFrame;
            if (animFrame == 0) {
                graphics.drawImage(dialog[5], 320, 238, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                graphics.drawImage(dialog[6], 320, 238, Graphics.RIGHT | Graphics.BOTTOM);
            }

            // confirmation before a new game overwrites the save
            if (npcPos == 1) {
                GameScreen.fillBox(0, 164, 320, 76, 0x000000);
                GameScreen.drawFrame(0, 164, 319, 75, 0xFDFFCA);
                String messages[] = {"!\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430 \u0443\u0434\u0430\u043b\u0438\u0442 \u0432\u0430\u0448\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435!",
                    "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b? "};
                for (int k1 = 0; k1 < messages.length; k1++) {
                    this.drawText(messages[k1], 160, 174 + k1 * 22, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                }
                this.drawText("\u0414\u0430 ", 5, 240 - fontHeight, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u041d\u0435\u0442 ", 320 - charWidth - 5, 240 - fontHeight, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        } else {
            engine.drawAnimation(actor.animations[0], 160, -120);
        }
        engine.drawAnimation(actor.animations[2], 160, -120);
    }

    /**
     * Draws the boss info page: name and recommended level from the table, and for codes up to 18
     * the guardian weapon name in its level colour, the attack range and the weapon's magic,
     * looked up through guardianData[weapon][12].
     */
    public final void drawBossInfo(Image[][] imgTemp, Actor actor, byte boss, int weapon, short[][][] sMapFile2,
            short[][][][] rolesCoordinate) {

        drawSpriteList(imgTemp[27], rolesCoordinate[27][12], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        engine.drawAnimation(actor.animations[4], 0, 0);

        String bossInfArr[][] = {
            {"\u0411\u043e\u0441\u0441: \u0417\u043c\u0435\u044f",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 12",
                "\u0410\u0442\u0430\u043a\u0430: 48 - 72 "},
            {"\u0411\u043e\u0441\u0441: \u041a\u043b\u044e\u0447\u043d\u0438\u0446\u0430",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 25",
                "\u0410\u0442\u0430\u043a\u0430: 96 - 144 "},
            {"\u0411\u043e\u0441\u0441: \u041c\u0430\u0433",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 31",
                "\u0410\u0442\u0430\u043a\u0430: 160 - 240 "},
            {"\u0411\u043e\u0441\u0441: \u0414\u044f\u0434\u044f",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 37",
                "\u0410\u0442\u0430\u043a\u0430: 192 - 288 "},
            {"\u0411\u043e\u0441\u0441: \u041a\u043e\u0440\u043e\u043b\u0435\u0432\u0430 \u0417\u043c\u0435\u0439",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 50",
                "\u0410\u0442\u0430\u043a\u0430: 240 - 360"},
            {"\u0411\u043e\u0441\u0441: \u0421\u043c\u0435\u0440\u0442\u044c",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 57",
                "\u0410\u0442\u0430\u043a\u0430: 288 - 432 "},
            {"\u0411\u043e\u0441\u0441: \u0413\u0440\u0430\u0444",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 65",
                "\u0410\u0442\u0430\u043a\u0430: 240 - 360"},
            {"\u0411\u043e\u0441\u0441: \u041f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u043a \u0410\u0434\u0430",
                "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 90",
                ""}
        };

        // boss runs 12 to 19 here and indexes the table as boss - 12.
        drawOutlinedText(bossInfArr[boss - 12][0], 160, 50, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], 0xFDFFCA, 0);
        setTextStyle(0xFDFFCA, fonts[0]);
        graphics.drawString(bossInfArr[boss - 12][1], 160, 74, Graphics.HCENTER | Graphics.TOP);
        // Boss 19, the last entry, falls outside this range, so its guardian, attack and magic
        // lines are skipped.
        if (boss >= 1 && boss <= 18) {
            graphics.drawString("\u0425\u0440\u0430\u043d\u0438\u0442\u0435\u043b\u044c: ", 120, 98, Graphics.LEFT | Graphics.TOP);
            // The name colour is colorForLevel(weapon), so weapons 1 to 3 show green, 4 to 6 blue
            // and 7 to 9 purple.
            this.drawText(engine.texts[1][0][1][weapon], 160, 122, Graphics.HCENTER | Graphics.TOP, colorForLevel(weapon), fonts[0]);
            this.drawText(bossInfArr[boss - 12][2], 160, 146, Graphics.HCENTER | Graphics.TOP, 0xFF0000, fonts[0]);
            this.drawText("\u041c\u0430\u0433\u0438\u044f: " + engine.texts[1][0][2][engine.guardianData[weapon][12]], 160, 170, Graphics.HCENTER | Graphics.TOP, 0x3DB4EB, fonts[0]);
        }
    }

    /**
     * Draws the credit lines centred, one per font height, starting four lines above y 120; with
     * flag 0 a skip hint is added on a black strip at the bottom.
     */
    public final void drawCredits(int flag) {
        graphics.setColor(0xD0A460);
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 320, 215);
        String mText[] = {"\u041f\u0440\u043e\u0434\u0430\u0442\u044c ",
            "\u041f\u043e\u0447\u0435\u043c\u0443 \u0438\u043c\u0435\u043d\u043d\u043e, \u042d\u043c\u0438\u043b\u0438\u044f \u0438\u0441\u0441\u043b\u0435\u0434\u043e\u0432\u0430\u043d\u0438\u044f ",
            "\u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430! ",
            "\u0412 \u043a\u043e\u043d\u0435\u0447\u043d\u043e\u043c \u0438\u0442\u043e\u0433\u0435 \u0431\u0443\u0434\u0443\u0442 \u0440\u0435\u0448\u0435\u043d\u044b, \u043d\u0430 \u043f\u043e\u0445\u043e\u0440\u043e\u043d\u044b ",
            "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a: Example Studio",
            "\u041f\u0435\u0440\u0435\u0432\u043e\u0434: jdoe, 2010"};
        for (int i = 0; i < mText.length; i++) {
            // Example: fontHeight 20 puts the six lines at y 40, 60, ... 140.
            this.drawText(mText[i], 160, 120 - (fontHeight << 2) + fontHeight * i, Graphics.HCENTER | Graphics.TOP, 0xD0A460, fonts[0]);
        }
        if (flag == 0) {
            GameScreen.fillBox(0, 210, 320, 30, 0x000000);
            this.drawText("0 - \u043f\u0440\u043e\u043f\u0443\u0441\u0442\u0438\u0442\u044c", 160, 215, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
        }
    }

    /**
     * Draws a two-line yes/no box on black; mode selects the message pair and must be 0 or 1. The
     * loop runs over the number of pairs, 2, which is also each pair's line count.
     */
    public final void drawContinue(Image[][] imgTemp, byte mode, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        GameScreen.fillBox(0, 0, 320, 240, 0x000000);
        drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        String mText[][] = {
            {"Game Over ", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c? "},
            {"\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c",
                "\u0417\u0435\u043b\u044c\u0435 \u0424\u0435\u043d\u0438\u043a\u0441\u0430? "}};
        for (int i = 0; i < mText.length; i++) {
            this.drawText(mText[mode][i], 160, 122 + i * 24, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
        }
        drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        drawSpriteList(imgTemp[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
    }

    /**
     * Draws in-level popups for event ptInfo; 0 or less draws nothing. pts[ptInfo] holds at [1]
     * the event kind and at [2] the text id, and gameVars[43] picks the current line. Kind 0 plays
     * animation 5 at the player, 8 shows scripted text, 9 shows portal, arena or weapon boxes
     * while subState[0] is 7, and 1 to 6, 15 and 16 show a dialogue line with a portrait. Any
     * exception, such as a bad index or a portrait field that is not a number, is caught and its
     * text kept in errorText.
     */
    public final void drawPopup(Actor mainRole, Actor role, short shownChars, short textStep, int ptInfo, byte[][] pts,
            String[][][][] magicsInfo, Image[][] sMap, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        if (ptInfo > 0) {

            this.drawText(errorText, -20, -30, Graphics.RIGHT | Graphics.TOP, 0xFF0000, fonts[0]);

            try {
                if (pts[ptInfo][1] == 0) {
                    engine.drawAnimation(mainRole.animations[5], engine.player.x, engine.player.y + 80);
                    return;
                }
                // Kind 8 with shownChars 0 or less draws nothing.
                if (pts[ptInfo][1] == 8) {
                    String mgText = magicsInfo[0][0][pts[ptInfo][2]][engine.gameVars[43]];
                    // With shownChars above 0 the text box pose 49 and the wrapped text are drawn,
                    // plus animation 6 while textStep is 0.
                    if (shownChars > 0) {
                        drawSpriteList(sMap[27], rolesCoordinate[27][49], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                        if (textStep == 0) {
                            engine.drawAnimation(role.animations[6], 0, 0);
                        }
                        setTextStyle(0xFDFFCA, fonts[0]);
                        GameScreen.drawWrappedText(graphics, mgText, 0xFDFFCA, 10, 122, 21, 305, fonts[0]);
                        return;
                    }
                } else if (pts[ptInfo][1] == 9) {
                    if (engine.subState[0] == 7) {
                        drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                        // ptInfo 128 and 129 list the lines of magicsInfo[0][1][text id]. 160 is
                        // the arena box, whose recommended level line depends on targetMap[0]
                        // being 6, 14 or 19. 116 to 125 are weapon boxes for weapon ptInfo - 116
                        // in its level colour. Other values get only the frame poses.
                        if (ptInfo != 128 && ptInfo != 129) {
                            if (ptInfo == 160) {
                                drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                                drawSpriteList(sMap[27], rolesCoordinate[27][12], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                                this.drawText("\u0410\u0440\u0435\u043d\u0430", 160, 50, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                if (engine.targetMap[0] == 6) {
                                    this.drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:15-30", 160, 74, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                } else if (engine.targetMap[0] == 14) {
                                    this.drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:45-60", 160, 74, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                } else if (engine.targetMap[0] == 19) {
                                    this.drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:70-90", 160, 74, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                }
                                this.drawText("\u0421\u0440\u0430\u0436\u0430\u044f\u0441\u044c \u043d\u0430 \u0430\u0440\u0435\u043d\u0435 \u0432\u044b", 160, 98, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                this.drawText("\u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435 5 X \u043e\u043f\u044b\u0442\u0430!", 160, 122, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                this.drawText("\u0426\u0435\u043d\u0430: " + engine.player.gold[1], 160, 146, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                this.drawText("\u0412\u043e\u0439\u0442\u0438 \u0432 \u043f\u043e\u0440\u0442\u0430\u043b?", 160, 170, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                            } else if (ptInfo >= 116 && ptInfo <= 125) {
                                drawSpriteList(sMap[27], rolesCoordinate[27][12], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                                int swIndex = ptInfo - 116;
                                this.drawText("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u043d\u043e\u0432\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435: ", 100, 50, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                this.drawText(magicsInfo[1][0][1][swIndex], 160, 74, Graphics.HCENTER | Graphics.TOP, colorForLevel(swIndex), fonts[0]);
                                GameScreen.drawWrappedText(graphics, "\u0410\u0442\u0430\u043a\u0430 " + engine.weaponAttack[engine.gameVars[12]] + "," + magicsInfo[1][0][3][swIndex],
                                        0xFDFFCA, 80, 98, 24, 160, fonts[0]);
                                // The total attack shown is three times the weapon's attack.
                                this.drawText("\u0410\u0442\u0430\u043a\u0430 (\u0432\u0441\u0435\u0433\u043e): " + engine.weaponAttack[engine.gameVars[12]] * 3, 100, 146, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                                this.drawText("\u0412\u0437\u044f\u0442\u044c \u043e\u0440\u0443\u0436\u0438\u0435 \u0432 \u0440\u0443\u043a\u0438?", 160, 170, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                            }
                        } else {
                            drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                            drawSpriteList(sMap[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                            for (int l = 0; l < magicsInfo[0][1][pts[ptInfo][2]].length; l++) {
                                this.drawText(magicsInfo[0][1][pts[ptInfo][2]][l], 160, 86 + l * 26, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                            }
                        }
                        drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                        drawSpriteList(sMap[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                        return;
                    }
                } else if ((pts[ptInfo][1] >= 1 && pts[ptInfo][1] <= 6)
                        || pts[ptInfo][1] == 16
                        || pts[ptInfo][1] == 15) {
                    int type = 0;
                    // Maps the event kind to the magicsInfo group: 1 to 2, 2 to 4, 3 to 5, 4 to 6,
                    // 5 to 7, 6 to 8 and 15 to 3; kind 16 keeps group 0.
                    switch (pts[ptInfo][1]) {
                        case 1:
                            type = 2;
                            break;
                        case 2:
                            type = 4;
                            break;
                        case 3:
                            type = 5;
                            break;
                        case 4:
                            type = 6;
                            break;
                        case 5:
                            type = 7;
                            break;
                        case 6:
                            type = 8;
                            break;
                        case 15:
                            type = 3;
                            break;
                        default:
                            break;
                    }

                    // Before any characters are shown only animation 9 is drawn.
                    if (shownChars == 0) {
                        engine.drawAnimation(role.animations[9], 0, 0);
                        return;
                    }
                    drawSpriteList(sMap[27], rolesCoordinate[27][49], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    if (textStep == 0) {
                        engine.drawAnimation(role.animations[6], 0, 0);
                    }
                    setTextStyle(0xFDFFCA, fonts[0]);

                    if (pts[ptInfo][1] == 16 && ptInfo == 167) {
                        GameScreen.drawWrappedText(graphics, engine.hintTexts[engine.recordTimes[10]][0], 0xFDFFCA, 10, 122, 21, 305, fonts[0]);
                        return;
                    }

                    // the first field of a dialogue line is the portrait index
                    short portrait;
                    // Example: a field "5" draws portrait pose 5 of group 31 at x 0, "7" draws
                    // pose 7 at x 80, and "-1" draws no portrait. Short.parseShort throws on a
                    // field that is not a number, and the catch below turns that into errorText.
                    if ((portrait = Short.parseShort(magicsInfo[type][pts[ptInfo][2]][engine.gameVars[43]][0])) >= 0) {
                        if (portrait != 3 && portrait != 4 && portrait != 6 && portrait != 7 && portrait != 8
                                && portrait != 9 && portrait != 10 && portrait != 11) {
                            drawSpriteList(sMap[31], rolesCoordinate[31][portrait], 0, 290, sMapFile2[31], (byte) 1, 0, 0, 0, 0, 320, 240);
                        } else {
                            drawSpriteList(sMap[31], rolesCoordinate[31][portrait], 80, 290, sMapFile2[31], (byte) 1, 0, 0, 0, 0, 320, 240);
                        }
                    }
                    String[][] lines = magicsInfo[type][pts[ptInfo][2]];
                    // The line text is field 1 of the line picked by gameVars[43], wrapped to 300
                    // px from x 10, y 122 with 21 px per row.
                    GameScreen.drawWrappedText(graphics, lines[engine.gameVars[43]][1], 0xFDFFCA, 10, 122, 21, 300, fonts[0]);
                }
                return;
            } catch (Exception e) {
                // The message is kept so the next call draws it again before anything else.
                errorText = e.toString();
                this.drawText(errorText, -20, -30, Graphics.RIGHT | Graphics.TOP, 0xFF0000, fonts[0]);
                return;
            }
        }
    }

    /**
     * Covers the whole 320x240 screen with color, translucent when alpha is below 255. The
     * translucent path uses the DirectGraphics polygon fill with an ARGB value, so color must be a
     * plain 0xRRGGBB: alpha 128 with 0x000000 gives 0x80000000, a half-transparent black. At 255
     * or more it is an opaque fillRect.
     */
    public static void fillScreen(int alpha, int color, int x, int y, int w, int h, Graphics g) {
        int[][] polygon = {{0, 320, 320, 0}, {0, 0, 240, 240}};
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(0, 0, 320, 240);
        if (alpha < 255) {
            dg.fillPolygon(polygon[0], 0, polygon[1], 0, 4, (alpha << 24) + color);
            return;
        }
        graphics.setColor(color);
        graphics.fillRect(0, 0, 320, 240);
    }

    /**
     * Splits a tick count into {hours, minutes, seconds}. Example: 2000 ticks give 2000 * 80 /
     * 1000 = 160 s, so {0, 2, 40}; 50000 ticks give 4000 s, so {1, 6, 40}. ticks * 80 overflows an
     * int past 26,843,545 ticks.
     */
    public final int[] splitSeconds(int ticks) {
        int[] times = {0, 0, 0};
        // one tick is 80 ticks
        int totalSeconds = ticks * 80 / 1000;
        times[0] = totalSeconds / 3600;
        times[1] = (totalSeconds - times[0] * 3600) / 60;
        times[2] = totalSeconds - times[0] * 3600 - times[1] * 60;
        return times;
    }

    /**
     * Pads values below 10 with a leading space, not a zero: 7 becomes " 7" and 42 stays "42".
     */
    private static String twoDigits(int value) {
        return ((value < 10 ? " " : "") + value);
    }

    /**
     * Draws the settings page with the volume from Settings.getValue(1) as four bars of rising
     * height after the label: outlines for all four, then filled bars for the first vol of them.
     */
    public final void drawSettings(Image[][] sMap, Settings settings,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0xFDFFCA);
        int len = fonts[0].stringWidth("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ");

        graphics.drawString("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438: ", 160, 40, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ", 130, 150, Graphics.LEFT | Graphics.TOP);
        byte vol = Settings.getValue((byte) 1);
        int bn = 4;
        int bd = 5;
        int fg = 0xFDFFCA;
        int bg = 0xFDFFCA;
        int bw = 130 + len;
        graphics.setColor(fg);
        int bh = 150 + fonts[0].getHeight() - 3;
        // volume bars of growing height
        for (int i = 0; i < bn; i++) {
            // Bars are 4 px wide on a 5 px pitch and (i + 1) * 4 px tall, bottom-aligned at bh;
            // e.g. bar 2 starts at bw + 10 and is 12 px tall.
            graphics.drawRect(bw + i * bd, bh - ((i + 1) << 2), 4, (i + 1) << 2);
        }
        graphics.setColor(bg);

        for (int i = 0; i < vol; i++) {
            graphics.fillRect(bw + i * bd, bh - ((i + 1) << 2), 4, (i + 1) << 2);
        }
        graphics.setClip(0, 0, 320, 240);
        drawSpriteList(sMap[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

    }

    /**
     * Draws help page index: 0 lists the key bindings and 1 shows the story text wrapped at 245
     * px, while any other index shows only the panel. The page number index + 1 of pCount is drawn
     * at the bottom with animation 13 just above it.
     */
    public final void drawTutorial(Image[][] sMap, Actor role, int index, int pCount, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        switch (index) {
            case 0: {
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xFDFFCA);
                String mText[] = {"4,6 --- \u0431\u0435\u0433", "5 --- \u0430\u0442\u0430\u043a\u0430",
                    "5,4 (5,6) --- \u0441\u0430\u043b\u044c\u0442\u043e \u043d\u0430\u0437\u0430\u0434",
                    "2 --- \u043f\u0440\u044b\u0436\u043e\u043a",
                    "1,3 --- \u043f\u0440\u044b\u0436\u043e\u043a",
                    "2, 2 --- \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u043f\u0440\u044b\u0436\u043e\u043a",
                    "9 --- \u043c\u0430\u0433\u0438\u044f",
                    "8 --- \u043f\u0440\u0438\u0441\u0435\u0441\u0442\u044c",
                    "8, 8 --- \u0441\u043f\u0440\u044b\u0433\u043d\u0443\u0442\u044c \u0432\u043d\u0438\u0437",
                    "0 --- \u043c\u0438\u043d\u0438\u043a\u0430\u0440\u0442\u0430"};
                for (int i = 0; i < mText.length; i++) {
                    // Lines are fontHeight - 1 apart; with fontHeight 20 the pitch is 19 and the
                    // tenth line sits at 30 + 9 * 19 = 201.
                    graphics.drawString(mText[i], 160, 30 + i * (fontHeight - 1), Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            case 1:
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xFDFFCA);
                GameScreen.drawWrappedText(graphics, "\u041d\u043e\u0432\u044b\u0435 \u0441\u0438\u043b\u044b \u0432\u043e\u0432\u043b\u0435\u0447\u0435\u043d\u044b \u0432 \u0432\u0435\u0447\u043d\u0443\u044e \u0438\u0433\u0440\u0443. \u041a\u0442\u043e \u0441\u0442\u0430\u043d\u0435\u0442 \u043d\u043e\u0432\u044b\u043c \u0433\u0440\u0430\u0444\u043e\u043c \u0432\u0430\u043c\u043f\u0438\u0440\u043e\u043c? \u0410 \u043a\u0442\u043e \u2013 \u0432\u0430\u043c\u043f\u0438\u0440\u043e\u0443\u0431\u0438\u0439\u0446\u0435\u0439? \u0410\u0440\u0438\u0441\u0442\u043e\u043a\u0440\u0430\u0442 \u041c\u043e\u0440\u0442\u0438\u0443\u0441 \u0435\u0449\u0435 \u043d\u0435 \u0437\u043d\u0430\u0435\u0442, \u0441 \u043a\u0430\u043a\u0438\u043c \u043d\u0435\u0432\u043e\u043e\u0431\u0440\u0430\u0437\u0438\u043c\u044b\u043c \u0437\u043b\u043e\u043c \u0435\u043c\u0443 \u043f\u0440\u0435\u0434\u0441\u0442\u043e\u0438\u0442 \u0441\u0442\u043e\u043b\u043a\u043d\u0443\u0442\u044c\u0441\u044f. \u041f\u043e\u043a\u0430 \u043e\u043d \u0432\u0438\u0434\u0438\u0442 \u043b\u0438\u0448\u044c \u0442\u0440\u0435\u0432\u043e\u0436\u043d\u044b\u0435 \u0441\u043d\u044b. \u041d\u043e \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043e \u0438\u0437 \u0430\u0434\u0441\u043a\u043e\u0439 \u0431\u0435\u0437\u0434\u043d\u044b \u0443\u0436\u0435 \u0441\u0434\u0435\u043b\u0430\u043b\u043e \u043f\u0435\u0440\u0432\u044b\u0439 \u0445\u043e\u0434...",
                        0xFDFFCA, 40, 40, fontHeight, 245, fonts[0]);
                break;
            default:
                break;
        }
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0xFDFFCA);
        graphics.drawString((index + 1) + "/" + pCount, 160, 240 - fontHeight, Graphics.HCENTER | Graphics.TOP);
        pageFrame = ++pageFrame > 3 ? 0 : pageFrame;
        engine.drawAnimation(role.animations[13], 0, -(240 - fontHeight + 2) + 6);

        drawSpriteList(sMap[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
    }

    /**
     * Draws the about page: fixed lines centred, one font height apart from y 25, between panel
     * poses 0 and 48.
     */
    public final void drawAbout(Image[][] sMap, short[][][] sMapFile2, short[][][][] rolesCoordinate) {
        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

        String mText[] = {"Castlevania", "Chinese 4", "\u041f\u0435\u0440\u0435\u0432\u043e\u0434: jdoe, 2010",
            "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a", "Example Studio",
            "\u0421\u0430\u0439\u0442 \u043a\u043e\u043c\u043f\u0430\u043d\u0438\u0438: ", "http://www.studio.example",
            "\u041a\u043e\u043d\u0442\u0435\u043d\u0442-\u043f\u0440\u043e\u0432\u0430\u0439\u0434\u0435\u0440 ",
            "Example Media "};
        graphics.setClip(0, 0, 320, 240);
        graphics.setFont(fonts[0]);
        graphics.setColor(0xFDFFCA);
        for (int i = 0; i < mText.length; i++) {
            graphics.drawString(mText[i], 160, 25 + fontHeight * i, Graphics.HCENTER | Graphics.TOP);
        }
        drawSpriteList(sMap[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

    }

    /**
     * The platform calls this when the canvas becomes visible; the engine resumes.
     */
    public final void showNotify() {
        engine.resume();
    }

    /**
     * The platform calls this when the canvas is hidden; the engine pauses.
     */
    public final void hideNotify() {
        engine.pause();
    }

    /**
     * Returns the tier colour for a level or weapon grade: 0 white, 1 to 3 green, 4 to 6 blue, 7
     * to 9 purple, anything else the cream text colour 0xFDFFCA.
     */
    public static int colorForLevel(int l) {

        int co = 0xFDFFCA;
        switch (l) {
            case 0:
                co = 0xFFFFFF;
                break;
            case 1:
            case 2:
            case 3:
                co = 0x65D86D;
                break;
            case 4:
            case 5:
            case 6:
                co = 0x3DB4EB;
                break;
            case 7:
            case 8:
            case 9:
                co = 0xB25FF9;
                break;
            default:
                break;
        }

        return co;
    }

    /**
     * Draws s in color over border copies one pixel below and one pixel right, drawn first so the
     * main text lies on top. The previous colour is restored, while the font and the full-screen
     * clip it set stay in place.
     */
    public static void drawOutlinedText(String s, int x, int y, int style, Graphics g, Font f, int color, int border) {

        int cc = g.getColor();
        g.setFont(f);
        g.setClip(0, 0, 320, 240);
        final int[][] outlineA = {
            {0, 1}, {1, 0}
        };
        g.setColor(border);
        for (int i = 0; i < outlineA.length; i++) {
            g.drawString(s, x + outlineA[i][0], y + outlineA[i][1], style);
        }
        g.setColor(color);
        g.drawString(s, x, y, style);

        g.setColor(cc);
    }

    /**
     * Draws text wrapped to the given width. "#n" forces a line break and
     * "#0".."#2" switch the colour.
     */
    public static void drawWrappedText(Graphics g, String str, int color,
            int x, int y, int gap, int w, Font f) {

        // Characters allowed to stay at the end of a full line instead of starting the next:
        // fullwidth and ASCII punctuation.
        final char[] separator = {'\uff0c', '\u3002', '\uff01', '\uff1f', '\u2026', '\u2014', ',', '.', '!', '?'};

        int wordWidth = 0;
        int totalWidth = 0;

        int row = 0;

        // Colour codes: #0 is the caller's colour, #1 red and #2 cyan, so only the digits 0 to 2
        // are valid.
        int[] colorTable = new int[]{color, 0xFF0000, 0x50E9EF};
        int colorIndex = 0;

        int scount = 0;
        int ncount = 0;
        int start = 0;
        int nstart = 0;

        String clength = str;

        StringBuffer sb = new StringBuffer();

        g.setColor(color);
        g.setFont(f);
        g.setClip(0, 0, 320, 240);

        // The first pass works on a copy only to count markers so the arrays can be sized. Each
        // '#' is taken with the character after it, so a '#' at the very end makes charAt throw.
        while ((start = clength.indexOf("#")) != -1) {
            if (clength.charAt(start + 1) == 'n') {
                ncount++;
            } else {
                scount++;
            }
            clength = clength.substring(0, start) + clength.substring(start + 2, clength.length());
        }

        int[][] colorcode = new int[2][scount];
        int[] ncode = new int[ncount];
        int sc = 0;
        int nc = 0;

        // The second pass strips markers from str itself and records where each one was. Positions
        // are taken after earlier markers are removed, so they index the final text. Example:
        // "ab#1cd#nef" gives the text "abcdef", a colour switch at 2 and a break at 4.
        while ((nstart = str.indexOf("#")) != -1) {
            if (str.charAt(nstart + 1) == 'n') {
                ncode[nc] = nstart;
                nc++;
            } else {
                colorcode[0][sc] = nstart;
                // The character after '#' becomes the colorTable index; a non-digit makes parseInt
                // throw a NumberFormatException.
                colorcode[1][sc] = Integer.parseInt(str.substring(nstart + 1, nstart + 2));
                sc++;
            }
            str = str.substring(0, nstart) + str.substring(nstart + 2, str.length());
        }

        char[] text = str.toCharArray();

        for (int i = 0; i < text.length; i++) {
            char txt = text[i];

            // Colour switches are consumed in recording order through colorIndex. Text gathered
            // so far is flushed first, so it keeps the previous colour.
            if (GameUtils.indexOfInt(i, colorcode[0]) >= 0) {
                if (sb.length() > 0) {
                    // Text is drawn right-anchored at x + totalWidth, which puts its left edge at
                    // x.
                    g.drawString(sb.toString(), x + totalWidth, y + row * gap, Graphics.RIGHT | Graphics.TOP);
                    sb.delete(0, sb.length());
                }
                g.setColor(colorTable[colorcode[1][colorIndex]]);
                colorIndex++;
            }

            // A break only acts when the line already has width; a break at a line start is
            // dropped, and two breaks in a row share one position, so neither gives a blank line.
            if (GameUtils.indexOfInt(i, ncode) >= 0 && totalWidth != 0) {
                if (sb.length() > 0) {
                    g.drawString(sb.toString(), x + totalWidth, y + row * gap, Graphics.RIGHT | Graphics.TOP);
                    sb.delete(0, sb.length());
                }
                totalWidth = 0;
                row++;
            }

            wordWidth = f.charWidth(txt);
            // The line is full when adding this character would reach w. Example: w 100, line
            // width 95 and a 6 px character give 101, so the text wraps here.
            if (totalWidth + wordWidth >= w) {

                // punctuation stays on the line it ends
                if (i != text.length - 1
                        && GameUtils.indexOfChar(text[i], separator) >= 0) {
                    sb.append(text[i]);

                    // The punctuation mark is drawn at the end of the full line, so that line can
                    // run up to one character past w.
                    g.drawString(sb.toString(), x + totalWidth + f.charWidth(txt),
                            y + row * gap, Graphics.RIGHT | Graphics.TOP);

                    row += 1;
                    totalWidth = 0;
                    sb.delete(0, sb.length());
                } else {

                    // Otherwise the line is flushed as it stands and the character starts the next
                    // line.
                    g.drawString(sb.toString(), x + totalWidth,
                            y + row * gap, Graphics.RIGHT | Graphics.TOP);

                    row += 1;
                    sb.delete(0, sb.length());
                    sb.append(text[i]);
                    totalWidth = f.charWidth(txt);
                }
            } else {
                sb.append(txt);
                totalWidth += f.charWidth(txt);
            }
            // The last character flushes whatever is left, also when it started a new line,
            // because nothing after the loop draws the buffer.
            if (i >= text.length - 1) {
                g.drawString(sb.toString(), x + totalWidth,
                        y + row * gap, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /**
     * Resets scroll state when a scrolling text screen is shown. For screen state 11 with dialog
     * type 24, or state 28, the marquee starts at 160 with its length set to charWidth times the
     * length of the current dialogue text. For state 11 with type 25, layoutLines gives {text
     * lines, visible lines} per layout, and longer texts get a vertical scroll from 30 over lines
     * * 24 px; e.g. layout 2 is {44, 3}, giving 1056 px.
     */
    public final void updateScrolls() {

        // && binds tighter than ||, so state 28 matches for any dialog type.
        if (engine.screenState[0] == 11 && engine.dialogTypes[engine.dialogIndex] == 24
                || engine.screenState[0] == 28) {
            scrollPos[0] = 160;
            scrollPos[1] = charWidth * engine.texts[1][0][7][engine.dialogTextIds[engine.dialogScript[engine.dialogIndex][engine.dialogStep[engine.dialogIndex]][0]]].length();
        }
        if (engine.screenState[0] == 11 && engine.dialogTypes[engine.dialogIndex] == 25) {
            int[][] layoutLines = new int[][]{
                {4, 4},
                {5, 4},
                {44, 3},
                {22, 3},
                {10, 3},
                {3, 4},
                {4, 4},
                {4, 4},
                {4, 4},
                {4, 4},
                {4, 4}
            };

            final int[] data = layoutLines[engine.dialogLayouts[engine.dialogScript[engine.dialogIndex][engine.dialogStep[engine.dialogIndex]][0]]];
            // only texts longer than their box scroll
            if (data[0] > data[1]) {
                scrollState[0] = 30;
                scrollState[1] = data[0] * 24;
            }
        }

    }

    /**
     * Draws one line of scrolling text inside the clip x, y, w, h and then restores the caller's
     * clip and colour. Type 0 moves left, with text x offset + w - scrollPos[0] at the clip's top;
     * type 1 moves up, with text y offset + h - scrollState[0] at the clip's left. Example: type 0
     * with offset 25, w 248 and scrollPos[0] 100 draws at x 173. Other types draw nothing.
     */
    private void drawScrollText(int type, int x, int y, int w, int h, int offset, String text, int color) {
        Graphics g = GameScreen.graphics;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int cc = g.getColor();
        g.setClip(x, y, w, h);
        g.setColor(color);
        if (type == 0) {
            g.drawString(text, offset + w - scrollPos[0], y, Graphics.LEFT | Graphics.TOP);
        } else if (type == 1) {
            g.drawString(text, x, offset + h - scrollState[0], Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(cx, cy, cw, ch);

        g.setColor(cc);

    }

    /**
     * Draws the charm page in two views. The charm list shows three rows from toolBagPage with
     * owned marks from tmpMainRoleSV, a scrollbar, the selected charm's name, a scrolling
     * condition and either its price or progress. The weapon view shows the current weapon's icon,
     * grade, attack, level, experience and three charm slots from shoppingPage[weaponId], with
     * cursor[0][1] over the slots. Boxes follow: isOpen 1 with result 1 a notice, isOpen 2 a
     * question for result 0 or 1, and isOpen 3 the outcome 0 to 5.
     */
    public final void drawAmuletScreen(Image[][] imgTemp, byte[][] shoppingPage, int[] needToolExp, byte[] toolBagPage,
            Actor mainRole,
            short[][] tmpMainRoleSV,
            byte isOpen, byte result,
            byte[][] cursor,
            Hero role,
            String[][] roleSkill, short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        // The list view is used when isOpen is not 0 and the state is neither isOpen 3 with result
        // 1 to 5 nor isOpen 2 with result 1; those states and isOpen 0 get the weapon view. Values
        // above 3 pass this test but fail the inner one, so only the boxes below draw.
        if (isOpen != 0 && (isOpen != 3 || result < 1 || result > 5) && (isOpen != 2 || result != 1)) {
            if (isOpen == 1 || isOpen == 2 || isOpen == 3) {
                drawSpriteList(imgTemp[27], rolesCoordinate[27][9], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                engine.drawAnimation(mainRole.animations[0], -120, 10);
                // Cursor at y 47 + 22 * row over labels at 49 + 22 * i.
                drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (27 + 22 * cursor[1][1]) - 20, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                for (int i = 0; i < 3; i++) {
                    drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.charmIcons[toolBagPage[cursor[1][2] + i]]], 65, 240 - (27 + i * 22) - 20, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                    if (i == cursor[1][1]) {
                        drawOutlinedText(roleSkill[6][toolBagPage[cursor[1][2] + i]], 143, 29 + i * 22 + 20, Graphics.HCENTER | Graphics.TOP, graphics, fonts[0],
                                tmpMainRoleSV[toolBagPage[cursor[1][2] + i]][0] == 1 ? 0xFDFFCA : 0xFF0000, 0);
                    } else {
                        this.drawText(roleSkill[6][toolBagPage[cursor[1][2] + i]], 143, 29 + i * 22 + 20, Graphics.HCENTER | Graphics.TOP,
                                tmpMainRoleSV[toolBagPage[cursor[1][2] + i]][0] == 1 ? 0xFDFFCA : 0xFF0000, fonts[0]);
                    }
                    this.drawText(tmpMainRoleSV[toolBagPage[cursor[1][2] + i]][0] == 1 ? "V" : "X", 191, 29 + i * 22 + 20, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                }
                this.drawScrollbar(imgTemp, 280, 49, cursor[1][0], toolBagPage.length, sMapFile2, rolesCoordinate);
                this.drawText(roleSkill[0][toolBagPage[cursor[1][0]]], 160, 132, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                String progress = "";
                setTextStyle(0xFDFFCA, fonts[0]);
                // The condition scrolls left in x 53 to 267, y 154 to 176, from x 287 -
                // scrollPos[0], and wraps at scrollPos[1] + 214.
                drawScrollText(0, 53, 154, 214, 22, 73, roleSkill[7][toolBagPage[cursor[1][0]]], 0xFDFFCA);
                scrollPos[0] += 2;
                if (scrollPos[0] >= scrollPos[1] + 320 - 106) {
                    scrollPos[0] = 0;
                }
                setTextStyle(0xFDFFCA, fonts[0]);
                if (tmpMainRoleSV[toolBagPage[cursor[1][0]]][0] == 1) {
                    // Owned charms show the price from engine.charmPrice and the gold held; others
                    // show progress by charm id as in drawStockScreen, with times written as
                    // minutes and seconds.
                    graphics.drawString("\u0426\u0435\u043d\u0430: " + engine.charmPrice(engine.player.weaponLevel, colorForLevel(engine.player.weaponGrade), toolBagPage[cursor[1][0]]), 73, 176, Graphics.LEFT | Graphics.TOP);
                    graphics.drawString("\u0423 \u0432\u0430\u0441 \u0437\u043e\u043b\u043e\u0442\u0430: " + engine.player.gold[0], 73, 198, Graphics.LEFT | Graphics.TOP);
                } else {
                    graphics.setColor(0x00FFFF);
                    graphics.drawString(" \u0440\u0430\u0437 " + roleSkill[9][toolBagPage[cursor[1][0]]], 73, 176, Graphics.LEFT | Graphics.TOP);
                    switch (toolBagPage[cursor[1][0]]) {
                        case 1:
                            progress = "\u0422\u0435\u043a. \u0410\u0442\u0430\u043a\u0430: " + role.attack[1];
                            break;
                        case 2: {
                            int[] time = splitSeconds(engine.recordTimes[8]);
                            progress = "\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: " + time[1] + " \u043c. " + time[2] + " \u0441. ";
                            break;
                        }
                        case 3:
                            progress = "\u0426\u0435\u043d\u0430(\u0432\u0441\u0435\u0433\u043e): " + role.mp[1];
                            break;
                        case 4:
                        case 7:
                        case 9:
                        case 15:
                            progress = "\u041d\u0435 \u043f\u043e\u0431\u0435\u0436\u0434\u0435\u043d!";
                            break;
                        case 5: {
                            int[] time = splitSeconds(engine.recordTimes[7]);
                            progress = "\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: " + time[1] + " \u043c. " + time[2] + " \u0441. ";
                            break;
                        }
                        case 8: {
                            int[] time = splitSeconds(engine.recordTimes[6]);
                            progress = "\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: " + time[1] + " \u043c. " + time[2] + " \u0441. ";
                            break;
                        }
                        case 10:
                        case 11:
                            progress = "\u0422\u0435\u043a. \u0443\u0440\u043e\u0432\u0435\u043d\u044c: " + engine.killCount[0];
                            break;
                        case 13:
                            progress = "\u0414\u0435\u043d\u044c\u0433\u0438: " + role.points[0];
                            break;
                        case 14: {
                            int[] time = splitSeconds(engine.playTime[1]);
                            progress = "\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: " + engine.playTime[0] + "\u0412\u0440\u0435\u043c\u044f " + time[1] + " \u043c. " + time[2] + " \u0441. ";
                            break;
                        }
                        case 16:
                            progress = "\u0422\u0435\u043a. \u041c\u0430\u0433\u0438\u044f: " + role.gold[0];
                            break;
                        case 17: {
                            int[] time = splitSeconds(engine.recordTimes[5]);
                            progress = "\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: " + time[1] + " \u043c. " + time[2] + " \u0441. ";
                            break;
                        }
                        default:
                            break;
                    }
                    graphics.drawString(progress, 73, 198, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][8], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText("\u041c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0448\u0430\u0440: ", 77, 30, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);

            drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.weaponIcons[role.weaponGrade]], 64, 188, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);

            this.drawText(roleSkill[1][role.weaponGrade], 134, 52, Graphics.HCENTER | Graphics.TOP, colorForLevel(role.weaponGrade), fonts[0]);
            String str = "\u0410\u0442\u0430\u043a\u0430: " + engine.weaponAttack[role.weaponId] * engine.levelAttackPercent[role.weaponLevel] / 100;
            this.drawText(str, 198, 52, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            String slv = "\u0423\u0440\u043e\u0432\u0435\u043d\u044c: " + shoppingPage[role.weaponId][2];
            this.drawText(slv, 72, 74, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            String exp = "\u041e\u043f\u044b\u0442: " + (shoppingPage[role.weaponId][2] < 4
                    ? needToolExp[role.weaponId] + "/" + engine.expToNextLevel(shoppingPage[role.weaponId][1], shoppingPage[role.weaponId][2])
                    : "----");
            this.drawText(exp, 146, 74, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);

            // Slot cursor at y 104 + 22 * cursor[0][1].
            drawSpriteList(imgTemp[27], rolesCoordinate[27][21], 0, 240 - (104 + 22 * cursor[0][1]), sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            for (int i = 0; i < 3; i++) {
                // Slot states as in drawItemInfo: -1 locked, 0 empty, otherwise a charm whose id
                // follows the state.
                if (shoppingPage[role.weaponId][3 + (i << 1)] == -1) {
                    drawSpriteList(imgTemp[28], rolesCoordinate[28][43], 83, 240 - (104 + i * 22), sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u043e", 110, 106 + i * 22, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                } else if (shoppingPage[role.weaponId][3 + (i << 1)] == 0) {
                    drawSpriteList(imgTemp[28], rolesCoordinate[28][43], 83, 240 - (104 + i * 22), sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u043f\u0443\u0441\u0442\u043e", 110, 106 + i * 22, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                } else {
                    drawSpriteList(imgTemp[28], rolesCoordinate[28][engine.charmIcons[shoppingPage[role.weaponId][3 + i * 2 + 1]]], 83, 240 - (104 + i * 22), sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText(roleSkill[6][shoppingPage[role.weaponId][3 + (i << 1) + 1]], 110, 106 + i * 22, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                }
            }
            // Details of the slot under the cursor appear only when its state is exactly 1.
            if (shoppingPage[role.weaponId][3 + (cursor[0][1] << 1)] == 1) {
                this.drawText(roleSkill[0][shoppingPage[role.weaponId][3 + 2 * cursor[0][1] + 1]], 53, 176, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
                setTextStyle(0xFDFFCA, fonts[0]);
                drawScrollText(0, 53, 195, 214, 22, 53, roleSkill[7][shoppingPage[role.weaponId][3 + 2 * cursor[0][1] + 1]], 0xFDFFCA);
                scrollPos[0] += 2;
                if (scrollPos[0] >= scrollPos[1] + 320 - 106) {
                    scrollPos[0] = 0;
                }
            }

            this.drawText("0 - \u0441\u043d\u044f\u0442\u044c \u0447\u0430\u0440\u044b", 160, 222, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);

            drawSpriteList(imgTemp[27], rolesCoordinate[27][17], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
        // Result boxes drawn over whichever view was chosen above.
        if (isOpen == 1 && result == 1) {
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText("\u0412\u044b \u0432\u0441\u0435\u0433\u0434\u0430 \u043c\u043e\u0436\u0435\u0442\u0435 \u043f\u0440\u0435\u0434\u0432\u0430\u0440\u0438\u0442\u0435\u043b\u044c\u043d\u043e ",
                    160, 86, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("Word \u0440\u0430\u0437\u0434\u0435\u043b\u0435\u043d\u0438\u044f \u0434\u0430\u0442\u044c \u043e\u0440\u0443\u0436\u0438\u0435 \u0437\u0430\u0432\u043e\u0440\u0430\u0436\u0438\u0432\u0430\u0435\u0442 ",
                    160, 116, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
        } else {
            // isOpen 2 returns after its box with poses 16 and 48; isOpen 0, isOpen 1 without
            // result 1 and values above 3 return at the next check without pose 16.
            if (isOpen == 2) {
                drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                if (result == 0) {
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][11], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u0442\u044c ", 160, 70, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                    this.drawText(roleSkill[6][toolBagPage[cursor[1][0]]], 160, 94, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
                    this.drawText(roleSkill[0][toolBagPage[cursor[1][0]]], 160, 118, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, fonts[0]);
                    this.drawText("\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: " + engine.charmPrice(engine.player.weaponLevel, colorForLevel(role.weaponGrade), toolBagPage[cursor[1][0]]) + "?",
                            160, 142, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                } else if (result == 1) {
                    drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                    this.drawText("\u0421\u043d\u044f\u0442\u044c \u0432\u0441\u0435 \u043d\u0430\u043b\u043e\u0436\u0435\u043d\u043d\u044b\u0435",
                            160, 86, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                    this.drawText("\u0447\u0430\u0440\u044b \u0441 \u043e\u0440\u0443\u0436\u0438\u044f?", 160, 116, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                }
                drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(imgTemp[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                return;
            }
            if (isOpen != 3) {
                return;
            }
            drawSpriteList(imgTemp[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(imgTemp[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            // Outcome messages for result 0 to 5; any other value leaves the box empty.
            if (result == 0) {
                this.drawText("\u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u043e!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (result == 1) {
                this.drawText("\u041d\u0435\u0442 \u0434\u0435\u043d\u0435\u0433!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (result == 2) {
                this.drawText("\u0427\u0430\u0440\u044b \u0441\u043d\u044f\u0442\u044b!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (result == 3) {
                this.drawText("\u0423\u0436\u0435 \u0437\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u043e!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (result == 4) {
                this.drawText("\u041d\u0435\u0434\u043e\u0441\u0442. \u0443\u0440. \u043e\u0440\u0443\u0436\u0438\u044f!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            } else if (result == 5) {
                this.drawText("\u0427\u0430\u0440\u044b \u0437\u0430\u043a\u0440\u044b\u0442\u044b!", 160, 100, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }
        }
        drawSpriteList(imgTemp[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
    }

    /**
     * Draws a report page chosen by battleMode. Modes 5 and 6 describe weapon gameVars[85]: name
     * in its level colour, attack, three charms from mapData[currentMap][0][1][7..9], the player's
     * weapon attack and counts from unlockCosts[battleMode]. Other modes list
     * reportText[battleMode] 22 px apart, with a cursor pose for modes 1 to 4 and a count line
     * after them. type 1 to 4 then adds a message box.
     */
    public final void drawBattleReport(Image[][] sMap, int battleMode, int type, int timeLen, String[][] reportText,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        if (battleMode >= 5 && battleMode <= 6) {

            drawSpriteList(sMap[28], rolesCoordinate[28][engine.weaponIcons[engine.gameVars[85]]], 50, 220, sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
            this.drawText(engine.texts[1][0][1][engine.gameVars[85]], 80, 23, Graphics.LEFT | Graphics.TOP, colorForLevel(engine.gameVars[85]), fonts[0]);

            // Shown attack = base * mapData[currentMap][0][1][6] * levelAttackPercent[4] / 10000;
            // e.g. base 50, factor 120 and 150 percent give 50 * 120 * 150 / 10000 = 90.
            this.drawText("\u0410\u0442\u0430\u043a\u0430: " + engine.weaponBaseStats[engine.gameVars[85]][0] * engine.mapData[engine.currentMap][0][1][6] * engine.levelAttackPercent[4] / 10000,
                    80 + charWidth * 5, 23, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            this.drawText("\u0427\u0430\u0440\u044b: ", 50, 45, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            for (int i = 0; i < 3; i++) {
                drawSpriteList(sMap[28], rolesCoordinate[28][engine.charmIcons[engine.mapData[engine.currentMap][0][1][i + 7]]], 50 + (charWidth << 1) + 5, 240 - (45 + i * 22 - 3), sMapFile2[28], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText(engine.texts[1][0][0][engine.mapData[engine.currentMap][0][1][i + 7]], 50 + (charWidth << 1) + 5 + 30, 45 + i * 22, Graphics.LEFT | Graphics.TOP, 0xFDFFCA, fonts[0]);
            }

            setTextStyle(0xFDFFCA, fonts[0]);
            graphics.drawString("(\u0410\u0442\u0430\u043a\u0430 \u0432\u0430\u0448\u0435\u0433\u043e \u043e\u0440\u0443\u0436\u0438\u044f: " + engine.weaponAttack[engine.player.weaponId] * engine.levelAttackPercent[engine.weaponStages[engine.player.weaponId][2]] / 100,
                    50, 111, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("\u0412\u0441\u0435\u0433\u043e " + engine.unlockCosts[battleMode][2] + " \u0432\u0437\u043b\u043e\u043c\u0430 \u0438 \u0432\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435: ",
                    50, 133, Graphics.LEFT | Graphics.TOP);
            if (battleMode == 10) {
                graphics.drawString("\u042d\u0442\u043e #1\u0447\u0438\u0442#0! \u041d\u0435 \u0431\u0435\u0440\u0438\u0442\u0435 \u044d\u0442\u043e \u043e\u0440\u0443\u0436\u0438\u0435!", 50, 155, Graphics.LEFT | Graphics.TOP);
            } else {
                graphics.drawString("\u0427\u0418\u0422 \u041c\u043e\u0433\u0443\u0449\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435!", 50, 155, Graphics.LEFT | Graphics.TOP);
            }
            graphics.drawString("\u0426\u0435\u043d\u0430 " + engine.unlockCosts[battleMode][1] + " \u043d\u0430\u0436\u0430\u0442\u0438\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u044b ", 50, 177, Graphics.LEFT | Graphics.TOP);
            // unlockCosts[battleMode][2] / unlockCosts[battleMode][1] is an integer count, so [1]
            // must not be 0; 10 over 3 shows 3.
            this.drawText("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c " + timeLen + " \u0441\u043c\u0441. " + engine.unlockCosts[battleMode][2] / engine.unlockCosts[battleMode][1] + " \u0432\u0441\u0435\u0433\u043e.",
                    50, 199, Graphics.LEFT | Graphics.TOP, 0xFF0000, fonts[0]);

        } else {
            if (battleMode != 1 && battleMode != 3) {
                if (battleMode == 2 || battleMode == 4) {
                    // The cursor origin falls on report row 3 (23 + 22 * 3 = 89) for modes 2 and
                    // 4, and on row 2 (23 + 22 * 2 = 67) for modes 1 and 3.
                    drawSpriteList(sMap[27], rolesCoordinate[27][21], 0, 151, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                }
            } else {
                drawSpriteList(sMap[27], rolesCoordinate[27][21], 0, 173, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            }
            setTextStyle(0xFDFFCA, fonts[0]);
            for (int i = 0; i < reportText[battleMode].length; i++) {
                graphics.drawString(reportText[battleMode][i], 50, 23 + i * 22, Graphics.LEFT | Graphics.TOP);
            }
            this.drawText("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c " + timeLen + " \u0441\u043c\u0441. " + engine.unlockCosts[battleMode][2] / engine.unlockCosts[battleMode][1] + " \u0432\u0441\u0435\u0433\u043e.",
                    50, 23 + reportText[battleMode].length * 22, Graphics.LEFT | Graphics.TOP, 0xFF0000, fonts[0]);
        }
        drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        drawSpriteList(sMap[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        // type 1 shows a message and returns before any closing pose; 2 and 3 add pose 16, and 4
        // is a yes/no box with poses 16 and 47.
        switch (type) {
            case 1:
                drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(sMap[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u0412\u0437\u043b\u043e\u043c...", 160, 92, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                return;
            case 2:
                drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(sMap[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u041a\u0443\u043f\u043b\u0435\u043d\u043e!", 160, 92, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                return;
            case 3:
                drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(sMap[27], rolesCoordinate[27][10], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u041d\u0435\u0443\u0434\u0430\u0447\u043d\u044b\u0439 \u0432\u0437\u043b\u043e\u043c! ", 160, 92, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                return;
            case 4:
                drawSpriteList(sMap[27], rolesCoordinate[27][20], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(sMap[27], rolesCoordinate[27][11], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                this.drawText("\u041a\u0443\u043f\u043b\u0435\u043d\u043e!", 160, 76, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                this.drawText("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c " + timeLen + " \u0441\u043c\u0441.", 160, 96, Graphics.HCENTER | Graphics.TOP, 0xFF0000, fonts[0]);
                this.drawText("\u0412\u0437\u043b\u043e\u043c\u0430\u0442\u044c?", 160, 116, Graphics.HCENTER | Graphics.TOP, 0xFDFFCA, fonts[0]);
                drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                drawSpriteList(sMap[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
                break;
            default:
                break;
        }

    }

    /**
     * Mode 0 draws a four-entry list with the cursor at y 76 + 20 * shoppingPage[0][0] and labels
     * at 79 + 20 * i. Mode 1 pages through roleSkill[shoppingPage[0][0]], linesPerPage lines per
     * page 19 px apart, with the page number and animation 13 at the bottom.
     */
    public final void drawMessage(Image[][] sMap, Actor mainRole, byte mode, byte[][] shoppingPage,
            String[][] roleSkill, int page, int pageCount, int linesPerPage, short[][][] sMapFile2,
            short[][][][] rolesCoordinate) {
        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        setTextStyle(0xFDFFCA, fonts[0]);
        if (mode == 0) {
            String characterName[] = {"\u0417\u043c\u0435\u044f", "\u0421\u043c\u0435\u0440\u0442\u044c", "\u041c\u0430\u0433",
                "\u0413\u0440\u0430\u0444"};
            graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432. \u0441\u043e\u0444\u0442 \u0434\u043b\u044f \u0432\u044b\u0445\u043e\u0434\u0430",
                    160, 37, Graphics.HCENTER | Graphics.TOP);
            graphics.drawString(" ", 160, 37 + (characterName.length + 3) * 20, Graphics.HCENTER | Graphics.TOP);

            drawSpriteList(sMap[27], rolesCoordinate[27][21], 0, 240 - (76 + shoppingPage[0][0] * 20), sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);

            for (int i = 0; i < characterName.length; i++) {
                graphics.drawString(characterName[i], 108, 79 + i * 20, Graphics.LEFT | Graphics.TOP);
            }

            engine.drawAnimation(mainRole.animations[12], 0, -15);

            drawSpriteList(sMap[27], rolesCoordinate[27][16], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            drawSpriteList(sMap[27], rolesCoordinate[27][47], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
            return;
        }
        if (mode == 1) {
            for (int i = linesPerPage * page; i < (roleSkill[shoppingPage[0][0]].length > linesPerPage * (page + 1) ? linesPerPage * (page + 1) : roleSkill[shoppingPage[0][0]].length); i++) {
                graphics.drawString(roleSkill[shoppingPage[0][0]][i], 50, 37 + (i - linesPerPage * page) * 19, Graphics.LEFT | Graphics.TOP);
            }
            setTextStyle(0xFFFFFF, fonts[0]);
            graphics.drawString((page + 1) + "/" + pageCount, 160, 240 - fontHeight, Graphics.HCENTER | Graphics.TOP);
            engine.drawAnimation(mainRole.animations[13], 0, -(240 - fontHeight + 2) + 6);
            drawSpriteList(sMap[27], rolesCoordinate[27][48], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        }
    }

    /**
     * Key events reach the engine both as an event and as a held state, 1 on press and 0 on
     * release.
     */
    public final void keyPressed(int keyCode) {
        engine.onKeyPressed(keyCode);
        engine.setKeyState(keyCode, 1);
    }

    public final void keyReleased(int keyCode) {
        engine.onKeyReleased();
        engine.setKeyState(keyCode, 0);

    }

    /**
     * Draws menu pages 41, 43, 44, 45 and 46 over a tiled panel: soft-key labels at both bottom
     * corners, the page text, the input field on page 45 and the success or failure text on page
     * 46. On pages 41 to 45 with sSelect 0 a pulsing arrow pair is drawn at the top.
     */
    public final void drawMenuScreen(int screen, int[] pos, String input, boolean isSuccess, byte sSelect, Font font, Image[][] sMap,
            short[][][] sMapFile2, short[][][][] rolesCoordinate) {

        int panelHeight = 271;
        int panelWidth = 214;
        int panelX = 13;
        int panelY = 26;

        Image[] tiles = sMap[27];
        short[][] tileData = sMapFile2[27];

        short tileWidth = tileData[27][3];
        short tileHeight = tileData[27][4];

        // The panel clip is 215 by 272 px from (13, 26), so it reaches below the 240 px screen.
        GameScreen.graphics.setClip(panelX, panelY, panelWidth + 1, panelHeight + 1);

        // tile the panel background
        for (int i = 0; i <= panelHeight / tileHeight; i++) {
            for (int j = 0; j <= panelWidth / tileWidth; j++) {
                GameUtils.drawRegion(graphics, tiles[tileData[27][0]], panelX + j * tileWidth, panelY + i * tileHeight, 20, 0, tileData[27][1], tileData[27][2], tileData[27][3], tileData[27][4]);
            }
        }
        drawSpriteList(sMap[27], rolesCoordinate[27][0], 0, 240, sMapFile2[27], (byte) 1, 0, 0, 0, 0, 320, 240);
        graphics.setClip(0, 0, 320, 240);

        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        // The left soft key uses label 0 of each page's pair and the right key label 1.
        byte[] softKeys = new byte[]{0, 1};
        switch (screen) {
            case 41: {
                String intro[] = {
                    "\u041f\u0440\u043e\u0441\u0442\u043e \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442",
                    " ",
                    "\u042d\u0442\u043e \u043c\u0435\u043d\u044e \u043f\u043e\u043b\u0435\u0437\u043d\u043e \u043b\u0438\u0448\u044c ",
                    "\u043a\u0438\u0442\u0430\u0439\u0441\u043a\u043e\u043c\u0443 \u0438\u0433\u0440\u043e\u043a\u0443!"
                };

                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u0420\u0435\u043a\u043b\u0430\u043c\u0430 ", 160, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\" " + pos[1] + " \u043c. ", 160, 40, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"" + pos[1] + " \u043c. ", 160, 60, Graphics.HCENTER | Graphics.TOP);

                for (int i = 0; i < intro.length; i++) {
                    if (i == 0) {
                        graphics.setColor(0xFF0000);
                    } else {
                        graphics.setColor(0xFFFFFF);
                    }
                    graphics.drawString(intro[i], 75, 80 + i * 20, Graphics.LEFT | Graphics.TOP);
                }

                String mb[] = {"\u0412 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 ", "\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443"};
                graphics.setColor(0xFFFFFF);
                graphics.drawString(mb[softKeys[0]], 2, 238, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString(mb[softKeys[1]], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 43: {
                String loginText[] = {"Login ", "\u041e\u0442\u043c\u0435\u043d\u0430"};
                String hints[] = {"\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", " "};
                for (int i = 0; i < hints.length; i++) {
                    graphics.drawString(hints[i], 75, 40 + i * 20, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setColor(0xFFFFFF);
                graphics.drawString("QQ Hand Tour PK Taiwan", 160, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(loginText[softKeys[0]], 2, 238, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString(loginText[softKeys[1]], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 44: {
                String points[] = {"Points Description: ",
                    "\u0421\u0442\u0435\u043f\u0435\u043d\u044c \u043e\u0447\u043a\u0438, \u0447\u0442\u043e\u0431\u044b \u0440\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c: 30x \u0442\u043e\u0447\u043a\u0438, \u0447\u0442\u043e\u0431\u044b \u0440\u0430\u0437\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0442\u0435\u043f\u0435\u043d\u0438 ",
                    "\u0421\u043e\u0431\u0440\u0430\u043d\u043e \u043e\u0440\u0443\u0436\u0438\u044f: ",
                    "\u0421\u043e\u0431\u0440\u0430\u043d\u043e \u0447\u0430\u0440: ",
                    "\u041c\u0435\u043d\u044c\u0448\u0435 \u0432\u0440\u0435\u043c\u0435\u043d\u0438 \u043e\u0442\u0434\u0430\u0442\u044c, 100 \u043e\u0447\u043a\u043e\u0432. ",
                    "Game scores and QQ plot ",
                    "\u041f\u0440\u0435\u043e\u0431\u0440\u0430\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u0432 \u0441\u043e\u043e\u0442\u043d\u043e\u0448\u0435\u043d\u0438\u0438 1:1 ",
                    " "};

                String s[] = {"", "\u041d\u0430\u0437\u0430\u0434"};

                for (int i = 0; i < points.length; i++) {
                    graphics.drawString(points[i], 42, 30 + i * 20 + 5, Graphics.LEFT | Graphics.TOP);
                }
                graphics.setColor(0xFFFFFF);
                graphics.drawString("Redeem Rules ", 160, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString(s[softKeys[1]], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            case 45: {
                graphics.drawString("\u041e\u0442 \u0438\u043d\u0442\u0435\u0433\u0440\u0430\u043b\u044c\u043d\u044b\u0445 ", 160, 0, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u0432\u043e\u0439 \u043d\u043e\u043c\u0435\u0440 QQ ", 75, 48, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", 75, 67, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("QQ Number:", 75, 95, Graphics.LEFT | Graphics.TOP);
                graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", 160, 115, Graphics.HCENTER | Graphics.TOP);

                String inputText[] = {"OK ", "\u041e\u0442\u043c\u0435\u043d\u0430"};
                graphics.setColor(0xFFFFFF);
                graphics.drawString(inputText[softKeys[0]], 2, 238, Graphics.LEFT | Graphics.BOTTOM);
                graphics.drawString(inputText[softKeys[1]], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);

                graphics.setColor(0xFFFFFF);
                graphics.fillRect(120, 87, 125, 20);

                graphics.setColor(0xA85B2B);

                graphics.drawString(input, 125, 89, Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 46: {
                String softKeyLabels[] = {"", "\u041d\u0430\u0437\u0430\u0434"};
                if (isSuccess) {
                    String m_Text[] = {"\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c!", "Integral uploaded! "};
                    for (int i = 0; i < m_Text.length; i++) {
                        graphics.drawString(m_Text[i], 160, 50 + i * 25, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    graphics.drawString("Integral upload failed!", 160, 100, Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043d\u043e\u043f\u043a\u0443 \"\u041d\u0430\u0437\u0430\u0434\" ", 160, 125, Graphics.HCENTER | Graphics.TOP);
                }

                graphics.setColor(0xFFFFFF);
                graphics.drawString(softKeyLabels[softKeys[1]], 318, 238, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            default:
                break;
        }

        if (sSelect == 0 && (screen == 45 || screen == 43 || screen == 44 || screen == 41)) {
            marqueeIndex++;
            // marqueeIndex runs 1 to 7 then 0: values 0 to 3 draw the wider arrow string and 4 to
            // 7 the one two characters narrower, so the arrows move in and out every four frames.
            marqueeIndex = marqueeIndex < 8 ? marqueeIndex : 0;
            // arrows pulse in and out
            String marqueeStr;
            if (marqueeIndex < 4) {
                marqueeStr = "<<                                    >>";
            } else {
                marqueeStr = "<<                                  >>";
            }
            drawOutlinedText(marqueeStr, 156, 20, Graphics.HCENTER | Graphics.BOTTOM, graphics, font, 0xFFFFFF, 0);
        }
    }

    /**
     * Asks the platform to open urlStr through MIDlet.platformRequest; any exception, such as a
     * ConnectionNotFoundException, is dropped.
     */
    public final void openUrl(String urlStr) {
        try {
            midlet.platformRequest(urlStr);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Draws splash page firm, 0 to 2, with its title image, text lines, a loading bar that fills
     * over splashMax, three page dots and soft-key labels, and moves engine.splashPage on through
     * 0, 1, 2 each time the timer fills. The bar is splashTimer * 105 / 90 px wide, so at 45 it is
     * 52 px. The page drawn is firm, so the caller decides whether it follows engine.splashPage.
     */
    public final void drawSplash(Image[] aT, int firm) {

        // At 2 per call the timer reaches 90 after 45 calls; that call still draws a full bar, and
        // the next call resets it to 0.
        if (splashTimer < splashMax) {
            splashTimer += 2;
        } else if (splashTimer >= splashMax) {
            if (engine.splashPage < 2) {
                engine.splashPage++;
            } else if (engine.splashPage >= 2) {
                engine.splashPage = 0;
            }
            splashTimer = 0;
        }

        graphics.setColor(0x000000);
        graphics.setClip(0, 0, 320, 240);
        graphics.fillRect(0, 0, 320, 240);

        graphics.setColor(0xFFFFFF);
        graphics.setFont(fonts[0]);
        // Title image centred horizontally at y 4; MIDP treats anchor 0 as top-left.
        graphics.drawImage(aT[firm], (320 - aT[firm].getWidth()) >> 1, 4, 0);
        switch (firm) {
            case 0: {
                String spMt[] = {"Castlevania Chinese 4", " ! ",
                    "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0412\u044b\u0445\u043e\u0434!",
                    "\u041f\u0440\u043e\u0441\u0442\u043e \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442"};
                for (int i = 0; i < spMt.length; i++) {
                    // Text starts 8 px below the title image, 20 px per line.
                    graphics.drawString(spMt[i], 160, aT[0].getHeight() + 3 + 5 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            case 1: {
                String spMt[] = {"7 \u0410\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u043e\u0432 \u2013 \u041b\u0443\u043a \u0411\u043e\u0433\u0430",
                    "\u041d\u043e\u0432\u044b\u0439 \u0440\u0435\u0436\u0438\u043c \u0438\u0433\u0440\u044b! ",
                    "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0412\u044b\u0445\u043e\u0434!",
                    "\u041f\u0440\u043e\u0441\u0442\u043e \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442"};
                for (int i = 0; i < spMt.length; i++) {
                    graphics.drawString(spMt[i], 160, aT[1].getHeight() + 3 + 5 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            case 2: {
                String spMt[] = {" ", " ", " ",
                    "\u041f\u0440\u043e\u0441\u0442\u043e \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u044b\u0439 \u0441\u043e\u0444\u0442"};
                for (int i = 0; i < spMt.length; i++) {
                    graphics.drawString(spMt[i], 160, aT[2].getHeight() + 3 + 5 + i * 20, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            }
            default:
                break;
        }

        graphics.setColor(0xDF0024);
        // The bar starts 3 px right of the frame's left edge ((326 - w) >> 1 against (320 - w) >>
        // 1) and is drawn before the frame, so the frame covers it.
        graphics.fillRect((326 - engine.loadingBar.getWidth()) >> 1, 195, splashTimer * splashBarWidth / splashMax, 7);
        graphics.drawImage(engine.loadingBar, (320 - engine.loadingBar.getWidth()) >> 1, 195, 0);

        // All three dots are drawn with image [1], then the current page's dot is redrawn with
        // image [0]; dots are 45 px apart from x 101.
        for (int s = 0; s < 3; s++) {
            graphics.drawImage(engine.pageDots[s][1], 101 + s * 45, 165, 0);
        }
        graphics.drawImage(engine.pageDots[firm][0], 101 + firm * 45, 165, 0);
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u0412 \u0438\u043d\u0442\u0435\u0440\u043d\u0435\u0442 ", 2, 238, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u0412\u044b\u0445\u043e\u0434", 318, 238, Graphics.RIGHT | Graphics.BOTTOM);

        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 320, 240);
        graphics.setColor(0xD0A460);
        // animFrame counts 1, 2, 3, 0 here; values 0 and 1 draw the side arrows 5 px further out
        // than 2 and 3.
        animFrame++;
        if (animFrame > 3) {
            animFrame = 0;
        }
        // side arrows bounce
        if (animFrame < 2) {
            graphics.drawImage(aT[3], 50, 170, Graphics.RIGHT | Graphics.BOTTOM);
            graphics.drawImage(aT[4], 275, 170, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }
        graphics.drawImage(aT[3], 55, 170, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(aT[4], 270, 170, Graphics.RIGHT | Graphics.BOTTOM);

    }
}
