/*
 * Runs the game loop on its own thread and draws every screen of the game onto a fixed 240x320
 * full-screen canvas. The thread calls game.update(), then repaint() and serviceRepaints(), which
 * run paint(). paint() clears the screen and calls game.render(), and GameState then calls back
 * into the draw methods here for the HUD, menus, shops, map, dialogues and splash screens. All
 * drawing goes through the static field graphics, which is set at the start of each paint, so the
 * draw methods only work while a paint is running. Frame counters and the scrollX/scrollY pairs
 * live on across frames to drive blinking, pulsing arrows and scrolling text, and key events are
 * passed straight to GameState.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas supplies the whole screen and key events, and Runnable lets the canvas itself be the
 * body of the game-loop thread started in the constructor.
 */
public final class MainCanvas
  extends FullCanvas
  implements Runnable
{
  /**
   * Built in the constructor with a back-reference to this canvas; it holds all the state the draw
   * methods read, and its render() is what calls them.
   */
  public GameState    game;
  public GameMIDlet   midlet;
  /**
   * While true, the inner loop in run() stops updating and painting, but the outer loop keeps
   * checking exitRequested.
   */
  public boolean      paused;
  public Font[]       fonts;
  
  /**
   * Set only by stop(); once true, run() leaves its loops and shuts the MIDlet down.
   */
  private boolean     exitRequested;
  /**
   * Horizontal text-scroll pair: index 0 is the current offset, moved 2 pixels per frame by the
   * screens that scroll text; index 1 is the length that sets where the offset wraps back to 0.
   * drawClippedText reads index 0 when direction is 0.
   */
  private int[]       scrollX;
  /**
   * Vertical counterpart of scrollX: index 0 is advanced by drawRecords and read by
   * drawClippedText when direction is 1; index 1 is set by updateHints and controls when the
   * offset wraps.
   */
  private int[]       scrollY;
  int[]               hudValues;
  /**
   * Height of fonts[0], used to place text a line above the bottom edge and to space lines on the
   * help and credits screens.
   */
  int lineHeight;
  /**
   * Character width from Gfx.charWidth for fonts[0]; code here multiplies it by string lengths to
   * estimate how long scrolling text is.
   */
  int charWidth;

  /**
   * Blink phase passed to Gfx.drawCursor on the map; it steps 2, 4, 6, 8, 10 and then wraps back
   * to 2.
   */
  private int         blinkPhase;
  /**
   * Toggles between 0 and 1 each frame while HP is low, so the white HP overlay shows on every
   * other frame.
   */
  private int         flashFrame;

  /**
   * Counts 0..3 on each drawHelp call.
   */
  private int textFrame;
  /**
   * Counts 0..3 while vars[97] is 1; the portal message is drawn when it is above 0, so it shows
   * three frames out of four.
   */
  private int messageFrame;
  private String      message;
  /**
   * Maps state[0][0] on the title screen to a frame set of sprite sheet 33 when vars[34] > 0; it
   * has one more entry than menuFrames, so the two maps allow different ranges of state[0][0].
   */
  private int[] menuWithSaveFrames;
  /**
   * Frame-set map used instead of menuWithSaveFrames when vars[34] is not positive; state[0][0]
   * must be below 7 here.
   */
  private int[] menuFrames;

  private int menuIndex;
  /**
   * Counts 0..7 in drawPoints to switch between two arrow strings every four frames.
   */
  private int arrowFrame      ;
  /**
   * Frame counter shared by drawTitle (alternates 0 and 1) and drawSplash (cycles 0..3); each
   * screen resets its own cycle when it wraps.
   */
  private int frameToggle;

  /**
   * Splash progress that drawSplash raises by 2 each frame up to loadTimerMax (90), so each splash
   * page lasts 45 frames before splashIndex moves on.
   */
  public int loadTimer;
  private int loadTimerMax;
  /**
   * Width in pixels of the splash load bar when loadTimer reaches loadTimerMax.
   */
  private int      loadBarWidth;

 /**
  * The Graphics of the paint in progress, stored by paint(); the static helpers draw through it,
  * so calling them outside a paint uses a stale or null context.
  */
 static Graphics graphics = null;
 
 /**
  * Fields are set before GameState is built, because GameState gets this canvas and may read them;
  * only charWidth and lineHeight follow. The loop thread starts right after, so game must already
  * exist when run() first calls game.update().
  */
 public MainCanvas(GameMIDlet midlet)
 {
   this.blinkPhase   = 2;
   this.textFrame    = 0;
   this.messageFrame = 0;
   // Shares the font array owned by Gfx; index 0 is the only font these methods use.
   this.fonts        = Gfx.fonts;
   this.hudValues    = new int[4];
   this.exitRequested  = false;
   this.flashFrame     = 0;
   this.menuWithSaveFrames  = new int[] {  1,  2,  3,  4,  5, 7, 8, 6 };
   this.menuFrames = new int[] { 1, 3 , 4,  5, 7, 8, 6   };
   this.message      = "";
   this.scrollX  = new int[2];
   this.scrollY  = new int[2];
   this.scrollX[0] = 0;
   this.scrollX[1] = 0;
   this.scrollY[0] = 0;
   this.scrollY[1] = 0;
   this.menuIndex = 0;
   this.arrowFrame = 0;
   this.frameToggle   = 0;
   this.loadTimer     = 0;
   this.loadTimerMax  = 90;
   this.loadBarWidth  = 105;

   this.midlet = midlet;
   this.game = new GameState(this);
   new Thread(this).start();
   this.charWidth  = Gfx.charWidth(this.fonts[0]);
   this.lineHeight = this.fonts[0].getHeight();
 }
 
 /**
  * Each frame is timed: update the game, force a synchronous repaint, then sleep for whatever is
  * left of game.frameDelay. For example, with a delay of 80 ms and a frame that took 30 ms, the
  * thread sleeps 50 ms; a frame slower than the delay is followed at once by the next.
  */
 public final void run()
 {
   long startTime;
   long endTime;
   while (!this.exitRequested) {
     while (!this.paused) {
       startTime = System.currentTimeMillis();
       this.game.update();
       repaint();
       // serviceRepaints blocks until paint() has finished, so drawing is part of the measured
       // frame time and update and render never overlap.
       serviceRepaints();
       if ((endTime = System.currentTimeMillis()) - startTime < this.game.frameDelay) {
         // An interrupted sleep is ignored; the loop simply goes on to the next frame.
         try { Thread.sleep(this.game.frameDelay - (endTime - startTime)); } catch (Exception e) { }
       }
     }
   }
   // Reached only after stop() has set exitRequested; the MIDlet is torn down from this thread.
   this.midlet.destroyApp(true);
   this.midlet.notifyDestroyed();
 }
 
 /**
  * Sets paused as well, because the inner loop only tests paused; without it the loop would keep
  * running frames and never return to the exitRequested check.
  */
 public final void stop() { this.exitRequested = true; this.paused = true; }
 
 /**
  * The clip is reset to the full screen first, because the previous paint's helpers leave narrow
  * clips behind, and a narrow clip would keep the black clear from covering the screen.
  */
 public final void paint(Graphics g)
 {
   graphics = g;
   if (g != null) { graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    this.game.render(); }
 }
 
 /**
  * drawRect covers w+1 by h+1 pixels, so the clip is widened by one pixel to keep the right and
  * bottom edges. The clip is left set, so later drawing is limited to this box until something
  * resets it.
  */
 public static void drawFrame(int x, int y, int w, int h, int c)
 {
   graphics.setClip(x, y, w + 1, h + 1);
   graphics.setColor(c);
   graphics.drawRect(x, y, w, h);
 }
 
 /**
  * Like drawFrame, this leaves the clip set to the filled box; callers that draw text afterwards
  * go through setTextStyle or drawText, which reset it.
  */
 public static void fillFrame(int x, int y, int w, int h, int c)
 {
   graphics.setClip(x, y, w + 1, h + 1);
   graphics.setColor(c);
   graphics.fillRect(x, y, w, h);
 }
 
 /**
  * Actors with type 1..25 are drawn only when their PlayerSprite is active. The cast runs only for
  * that range because of short-circuit evaluation, so those types must be PlayerSprite objects.
  * cIndex[type][action][frame][1] picks the frame set, and drawing is limited to the 30..290
  * playfield band between the HUD strips.
  */
 public final void drawActor(Sprite sprite, Image[][] image, short[][][] dIndex, short[][][][] fIndex, short[][][][] cIndex, int x, int y)
 {
   if ((sprite.type < 1) || (sprite.type >= 26) || (((PlayerSprite)sprite).active))
   {
     int type = sprite.type;
     int frame = sprite.frame;
     byte action = sprite.actions[0];
     if (cIndex[type][action].length < 0) {
       return;
     }
     short frameSet = cIndex[type][action][frame][1];
     drawSprites(image[type], fIndex[type][frameSet], sprite.x, sprite.y, dIndex[type], sprite.direction, x, y, 0, 30, 240, 260);
   }
 }
 
 /**
  * Draws one frame set, part by part. Each frames row is {part, offsetX, offsetY, transform}, and
  * each dIndex row is {image, srcX, srcY, width, height}. World y grows upward and is flipped to
  * screen y. For HUD calls (y=320, camera 0, clipY 0, clipHeight 320), drawY = 320 - (320 -
  * offsetY) = offsetY, so part offsets are plain screen positions.
  */
 public final void drawSprites(Image[] image, short[][] frames, int x, int y, short[][] dIndex, byte dir, int cameraX, int cameraY, int clipX, int clipY, int clipWidth, int clipHeight)
 {
   // Only the vertical band from clipY is applied; across, the clip always spans the full 240
   // pixels.
   graphics.setClip(0, clipY, 240, clipHeight);
   for (int i = 0; i < frames.length; i++) {
     int transform;
     // Direction 2 mirrors the actor: the transform is swapped through Gfx.flipTransforms and the
     // horizontal offset is reflected around x.
     if (dir == PathFinder.FACING_LEFT) {
       transform = Gfx.flipTransforms[frames[i][3]];
     } else {
       transform = frames[i][3];
     }
     short width;
     short height;
     // Odd transform codes turn the part on its side, so its on-screen width and height come from
     // the swapped dIndex columns.
     if ((transform != 0) && (transform != 2) && (transform != 4) && (transform != 6)) {
       width = dIndex[frames[i][0]][4];
       height = dIndex[frames[i][0]][3];
     } else {
       width = dIndex[frames[i][0]][3];
       height = dIndex[frames[i][0]][4];
     }
     int drawX;
     if (dir == PathFinder.FACING_LEFT) {
       // When mirrored, the part's right edge goes where the unmirrored left edge was; with x=100,
       // offset 10 and width 20, drawX = 100 - 30 - cameraX.
       drawX = x - (frames[i][1] + width) - cameraX;
     } else {
       drawX = x + frames[i][1] - cameraX;
     }
     int drawY = clipHeight - (y - frames[i][2] - cameraY) + clipY;
     // Parts entirely outside the band are skipped; anchor 20 is TOP|LEFT.
     if (Gfx.intersects(drawX, drawY, width, height, 0, clipY, 240, clipHeight)) {
       Gfx.drawRegion(graphics, image[dIndex[frames[i][0]][0]], drawX, drawY, 20, transform, dIndex[frames[i][0]][1], dIndex[frames[i][0]][2],  
               dIndex[frames[i][0]][3], dIndex[frames[i][0]][4]);
     }
   }
 }
 
 /**
  * Draws a tile layer from triples {column, row, packed}, where packed >> 3 is the dIndex tile and
  * packed & 7 is the transform; a negative packed value marks an empty cell. Tiles sit on a
  * 20-pixel grid and are drawn through the static graphics field into the 30..290 playfield band.
  */
 public static void drawTileLayer(short[] tiles, Image[] image, int x, int y, short[][] dIndex, Graphics g, int x1, int y1, int x2, int y2)
 {
   if (tiles.length == 0) {
     return;
   }
   // Remaps transform codes before drawing: 5 and 7 are exchanged and the others pass through
   // unchanged.
   int[] transforms = { 0, 1, 2, 3, 4, 7, 6, 5 };
   Graphics target;
   (target = graphics).setClip(0, 30, 240, 260);
   for (int i = 0; i < tiles.length; i += 3) {
     if (tiles[(i + 2)] >= 0) {
       int tile = tiles[(i + 2)] >> 3;
       int transform;
       short width;
       short height;
       if (((transform = tiles[(i + 2)] & 0x7) != 0) && (transform != 2) && (transform != 4) && (transform != 6)) {
         width = dIndex[tile][4];
         height = dIndex[tile][3];
       } else {
         width = dIndex[tile][3];
         height = dIndex[tile][4];
       }
       int drawX = tiles[i] * 20 - x;
       // Row values count upward from the bottom of the playfield. Row 2 with y=0 and a
       // 20-pixel-high tile gives drawY = 260 - (40 + 20) + 30 = 230, so the tile's bottom edge
       // lands at 250.
       int drawY = 260 - (tiles[(i + 1)] * 20 - y + height) + 30;
       if (Gfx.intersects(drawX, drawY, width, height, 0, 30, 240, 260)) {
         Gfx.drawRegion(target, image[dIndex[tile][0]], drawX, drawY, 20, transforms[transform], dIndex[tile][1], dIndex[tile][2],  
                 dIndex[tile][3], dIndex[tile][4]);
       }
     }
   }
 }
 
 /**
  * Centres sprite image 34[0] across the screen and fills a bar inside it at x+40 whose width
  * grows up to 107 pixels; progress 45 of 90 gives 53 pixels. total must not be 0.
  */
 public static void drawProgressBar(Image[][] image, int progress, int total)
 {
   int x = (240 - image[34][0].getWidth()) / 2;
   graphics.setColor(14172160);
   graphics.fillRect(x + 40, 292, progress * 107 / total, 2);
   graphics.drawImage(image[34][0], x, 280, 20);
 }
 
 /**
  * Draws the HUD: black strips 30 pixels high at the top and bottom, HP and MP gauges with
  * numbers, gold, level, the selected healing and mana items, optional timers, and then either the
  * boss HP bar or the experience bars with the scrolling line.
  */
 public final void drawStatus(Image[][] image, PlayerState playerState, short room, byte[][][] mapData, short[][][] dIndex, short[][][][] fIndex)
 {
   graphics.setClip(0, 0, 240, 320);
   graphics.setFont(this.fonts[0]);
   fillFrame(0, 0, 240, 30, 0);
   fillFrame(0, 290, 240, 30, 0);
   drawGauge(57, 2, 119, 7,  playerState.hp[0], playerState.hp[1], 10747904, 15349274); // HP bar
   drawGauge(54, 12, 112, 7, playerState.mp[0], playerState.mp[1], 30121, 46591);       // MP bar
   // Flashes when HP is below two fifths of max: with a max of 100 the threshold is 200/5 = 40, so
   // 39 HP flashes and 40 does not.
   if (playerState.hp[0] < (playerState.hp[1] << 1) / 5) {
     this.flashFrame = ++this.flashFrame > 1 ? 0 : this.flashFrame;
     if (this.flashFrame % 2 == 0) {
       fillFrame(57, 2, 119 * playerState.hp[0] / playerState.hp[1], 7, 16777215);
     }
   }
   // A positive, even vars[6] whitens the MP bar, so it blinks as vars[6] changes.
   if ((this.game.vars[6] > 0) && (this.game.vars[6] % 2 == 0)) {
     fillFrame(54, 12, 112 * playerState.mp[0] / playerState.mp[1], 7, 16777215);
   }
   drawSprites(image[26], fIndex[26][0], 0, 320, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
   // Align 1 right-aligns current HP so its last digit ends at x 200, and align 0 starts the max
   // HP at x 209, leaving room for the separator in the HUD frame.
   drawDigits(image, 26, 8, playerState.hp[0], 200, 2, 6, 1, dIndex, fIndex);
   drawDigits(image, 26, 8, playerState.hp[1], 209, 2, 6, 0, dIndex, fIndex);
   drawDigits(image, 26, 8, playerState.mp[0], 190, 12, 6, 1, dIndex, fIndex);
   drawDigits(image, 26, 8, playerState.mp[1], 199, 12, 6, 0, dIndex, fIndex);
   drawDigits(image, 26, 8, playerState.gold[0], 177, 23, 6, 1, dIndex, fIndex);
   // The gold icon moves left as the amount grows: 1234 has 4 digits, so the icon sits at 173 - 18
   // = 155, just before the right-aligned digits.
   drawSprites(image[26], fIndex[26][4], 173 - (Gfx.digitCount(playerState.gold[0]) - 1) * 6, 299, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
   drawDigits(image, 26, 8, playerState.level[0], 82, 23, 6, 0, dIndex, fIndex);
   // A result of -1 is drawn like item 12, and the count shown then comes from itemCounts[12].
   int healItem = this.game.currentHealItem();
   int frame = 0;
   switch (healItem)
   {
   case -1:
   case 12:
     frame = 18;
     break;
   case 13:
     frame = 19;
     break;
   case 14:
     frame = 20;
     break;
   default:
     break;
   }
   drawSprites(image[26], fIndex[26][frame], 0, 320, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
   drawDigits(image, 26, 23, healItem < 0 ? this.game.itemCounts[12] : this.game.itemCounts[healItem], 215, 26, 8, 0, dIndex, fIndex);
   int manaItem;
   // As with healing items, -1 falls back to item 15's icon and count.
   switch (manaItem = this.game.currentManaItem())
   {
   case -1:
   case 15:
     frame = 21;
     break;
   case 16:
     frame = 22;
     break;
   default:
     break;
   }
   drawSprites(image[26], fIndex[26][frame], 0, 320, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
   drawDigits(image, 26, 23, manaItem < 0 ? this.game.itemCounts[15] : this.game.itemCounts[manaItem], 215, 44, 8, 0, dIndex, fIndex);
   // In areas 6, 14 and 19 the timer from vars[51] is shown as minutes and seconds; formatTime's
   // hour field is not shown.
   if ((this.game.currentArea == 6) || (this.game.currentArea == 14) || (this.game.currentArea == 19))
   {
     int[] time = formatTime(this.game.vars[51]);
     drawText(new StringBuffer().append("\u0422\u0430\u0439\u043c\u0435\u0440: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString(), 48, 36, 20, 16646090, this.fonts[0]);
   }
   // The boss timer replaces the area timer text when vars[22] is not negative and the first boss
   // has type 16..19; both draw at the same spot.
   if ((this.game.vars[22] >= 0) && ((this.game.bosses[0].type == 17) || (this.game.bosses[0].type == 18) || (this.game.bosses[0].type == 19) || (this.game.bosses[0].type == 16)))
   {
     int[] time = formatTime(this.game.bossTimer);
     drawText(new StringBuffer().append("\u0422\u0430\u0439\u043c\u0435\u0440: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString(), 48, 36, 20, 16646090, this.fonts[0]);
   }

   // Indexed by mapData[room][1][1] - 12, so that value must be 12..19 to pick the boss-name frame
   // set in sheet 26.
   int[] bossNameFrames = new int[] { 1, 5, 6, 7, 1, 5, 7, 6 };
   // During a boss fight the bottom strip shows the boss HP bar, and the early return skips the
   // experience bars and the scrolling line.
   if (room >= 0 && this.game.bosses != null && this.game.bosses.length > 0)
   {
     int bossIndex = mapData[room][1][1] - 12;
     drawGauge(4, 311, 179, 7, this.game.bosses[0].hp[0], this.game.bosses[0].hp[1], 10747904, 15349274);
     drawSprites(image[26], fIndex[26][bossNameFrames[bossIndex]], 0, 320, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
     return;
   }

   drawGauge(60, 308, 59, 7, playerState.exp[0], playerState.exp[1], 24084, 5148928); // Player Exp bar
   // A weapon at level 4 or above shows a full bar (1 of 1) instead of its progress to the next
   // level.
   if (playerState.weaponLevel >= 4)
     drawGauge(121, 308, 59, 7, 1, 1, 13199360, 15443456);
     else
     drawGauge(121, 308, 59, 7, this.game.weaponExp[playerState.weaponSlot], this.game.expToNextLevel(playerState.weaponId, playerState.weaponLevel), 13199360, 15443456); // Weapon exp bar

   drawSprites(image[26], fIndex[26][2], 0, 320, dIndex[26], (byte)1, 0, 0, 0, 0, 240, 320);
   String text = "";
   scrollX[1] = 0;
   if (this.game.smsData[0][3] >= this.game.smsData[0][2]) {
     text = new StringBuffer().append(text).append(" ").toString();
   }
   if (this.game.itemCounts[0] == 1) {
     text = new StringBuffer().append(text).append(" ").toString();
   }
   // The scroll length is the text width estimate plus 190 pixels; for empty text it is 190, so
   // the offset wraps every 95 frames at 2 pixels per frame.
   scrollX[1] += this.charWidth * text.length() + 190;
   this.scrollX[0] += 2;
   // A negative offset, which the shared field can hold if another screen changed it, is also
   // reset to 0.
   if ((this.scrollX[0] >= this.scrollX[1]) || (this.scrollX[0] < 0)) {
     this.scrollX[0] = 0;
   }
   // Horizontal scroll inside the box x 36..204 at y 282: the text starts at 25 + 168 - scrollX[0]
   // and moves left 2 pixels per frame.
   drawClippedText(0, 36, 282, 168, 28, 25, text, 16777215);
   if (this.game.vars[97] == 1)
   {
    this.messageFrame = (++this.messageFrame > 3 ? 0 : this.messageFrame);
    if (this.messageFrame > 0) {
      drawOutlinedText("\u041f\u043e\u0440\u0442\u0430\u043b \u0436\u0434\u0435\u0442 \u0432\u0430\u0441", 120, 128 - this.lineHeight, 17, graphics, this.fonts[0], 16767232, 0);
    }
   }
 }
 
 /**
  * Draws value with one sprite per digit from sheet 26, where frames firstFrame..firstFrame+9 are
  * the digits 0..9. align 0 starts at x, 1 ends the last digit at x, and 2 centres on x; 3 digits
  * at spacing 6 with align 1 start at x - 12. y is a screen top, turned into world y by 320 - y.
  */
 private void   drawDigits(Image[][] image, int sheet, int firstFrame, int value, int x, int y, int spacing,
                                                                      int align, short[][][] d,   short[][][][] f)
 {
   int digits = Gfx.digitCount(value);
   int startX = x;
   switch (align) {
   case 0: startX = x; break;
   case 1: startX = x - (digits - 1) * spacing; break;
   case 2: startX = x - (digits - 1) * spacing / 2; break;
   default: break;
   }
   for (int i = 0; i < digits; i++) {
     // Picks the i-th digit from the left by reducing the value modulo one power of ten from
     // Gfx.powerOfTen and dividing by the next lower one.
     int digit = value % Gfx.powerOfTen(digits + 1 - i) / Gfx.powerOfTen(digits - i);
     drawSprites(image[26], f[26][firstFrame + digit], startX + i * spacing, 320 - y, d[26], (byte)1, 0, 0, 0, 0, 240, 320);
   }
 }
 
 /**
  * Fills the gauge twice, first 7 pixels high in borderColor and then 5 pixels high one pixel
  * lower in fillColor, so a one-pixel rim shows above and below. The width scales with value/max:
  * 50 of 100 over 119 pixels is 59 pixels. max must be non-zero, and a value above max draws past
  * the given width.
  */
 private void drawGauge(int x, int y, int width, int height, int value, int max, int borderColor, int fillColor)
 {
   fillFrame(x, y, width * value / max, 7, borderColor);
   fillFrame(x, y + 1, width * value / max, 5, fillColor);
 }
 
 /**
  * Draws the pause menu: a highlight bar at 64 + 26 * index[0], one label per entry of state
  * (items holds 7, so state must not be longer), and greyed labels for entries that are
  * unavailable.
  */
 public final void drawPauseMenu(Image[][] image, Sprite sprite, byte[] state, byte[] index, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[15], 0, 0);
   String[] items = { "\u041a\u0430\u0440\u0442\u0430", "\u0411\u043e\u0441\u0441\u044b", 
                      "\u041b\u0430\u0432\u043a\u0430 \u0432 \u043a\u0430\u0440\u043c\u0430\u043d\u0435", 
                      "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c \u0438\u0433\u0440\u0443", 
                      "\u041f\u043e\u043c\u043e\u0449\u044c", 
                      "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", 
                      "\u0412 \u041c\u0435\u043d\u044e"};
   drawSprites(image[27], fIndex[27][21], 0, 320 - (64 + 26 * index[0]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   for (int i = 0; i < state.length; i++) {
     drawOutlinedText(items[i], 120, 66 + i * 26, 17, graphics, this.fonts[0], 16646090, 0);
   }
   // With itemCounts[0] at 0 the third entry is redrawn in grey over the normal label, and a note
   // is shown at the bottom when the highlighted entry's state code is 33.
   if (this.game.itemCounts[0] == 0) {
     if (state[index[0]] == 33) {
       drawText("\u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u043e", 120, 320 - this.lineHeight, 17, 16777215, this.fonts[0]);
     }
     drawOutlinedText(items[2], 120, 118, 17, graphics, this.fonts[0], 5197631, 11513775);
   }
   // The second entry is greyed the same way while smsData[0][3] is below smsData[0][2], with its
   // note for state code 31.
   if (this.game.smsData[0][3] < this.game.smsData[0][2]) {
     if (state[index[0]] == 31) {
       drawText("Need Genuine Activation ", 120, 320 - this.lineHeight, 17, 16777215, this.fonts[0]);
     }
     drawOutlinedText(items[1], 120, 92, 17, graphics, this.fonts[0], 5197631, 11513775);
   }
   drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Goes through setTextStyle, so every call also resets the clip to the full screen.
  */
 public final void drawText(String text, int x, int y, int anchor, int color1, Font font)
 {
   setTextStyle(color1, font);
   graphics.drawString(text, x, y, anchor);
 }
 
 /**
  * Resetting the clip here matters because the sprite and frame helpers leave small clips that
  * would otherwise cut the text.
  */
 public static void setTextStyle(int color, Font font)
 {
   graphics.setColor(color);
   graphics.setFont(font);
   graphics.setClip(0, 0, 240, 320);
 }
 
 /**
  * Shows one weapon's details. A weapons row holds the type at [1], the level at [2], and three
  * charm slots as pairs from [3]: a flag (-1 locked, 0 empty, otherwise filled) followed by the
  * charm id. order[cursor[0][0]] picks which weapon row is shown.
  */
 public final void drawItemDetail(Image[][] image, byte mode, byte result, Sprite sprite, byte[][] weapons, int[] exp, 
                                  byte[] order, byte[][] cursor, PlayerState playerState, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][2], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   byte weapon = order[cursor[0][0]];
   byte weaponType = weapons[weapon][1];
   drawSprites(image[27], fIndex[27][weaponType + 35], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   // The extra animation marks the weapon that is equipped (playerState.weaponSlot).
   if (weapon == playerState.weaponSlot) {
     this.game.drawAnimation(sprite.animations[8], 0, 0);
   }
   this.game.drawAnimation(sprite.animations[1], 0, 0);
   // levelMultiplier holds percentages: base attack 50 at a multiplier of 120 shows 50 * 120 / 100
   // = 60.
   drawText(new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430: ").append(this.game.weaponAttack[weapon] * this.game.levelMultiplier[weapons[weapon][2]] / 100).toString(), 140, 70, 20, 16646090, this.fonts[0]);
   drawText(new StringBuffer().append("\u0423\u0440\u043e\u0432\u0435\u043d\u044c: ").append(weapons[weapon][2]).toString(), 33, 121, 20, 16646090, this.fonts[0]);
   // From level 4 up there is no next level, so the experience field shows dashes instead of
   // current/needed.
   drawText(new StringBuffer().append("\u041e\u043f\u044b\u0442: ").append(weapons[weapon][2] < 4 ? new StringBuffer().append(exp[weapon]).append("/").append(this.game.expToNextLevel(weapons[weapon][1], weapons[weapon][2])).toString() : "----").toString(), 105, 121, 20, 16646090, this.fonts[0]);
   drawWrappedText(graphics, new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430 ").append(this.game.weaponAttack[weapon]).append(", ").append(text[3][weaponType]).toString(), 16646090, 33, 147, 26, 174, this.fonts[0]);
   for (int i = 0; i < 3; i++)
   {
     if (weapons[weapon][3 + (i << 1)] == -1) {
       drawSprites(image[28], fIndex[28][43], 71, 320 - (195 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText("\u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u043e", 100, 198 + i * 26, 20, 16646090, this.fonts[0]);
     }
     else if (weapons[weapon][3 + (i << 1)] == 0) {
       drawSprites(image[28], fIndex[28][43], 71, 320 - (195 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText("\u043f\u0443\u0441\u0442\u043e", 100, 198 + i * 26, 20, 16646090, this.fonts[0]);
     } else {
       drawSprites(image[28], fIndex[28][this.game.charmIcons[weapons[weapon][3 + i * 2 + 1]]], 71, 320 - (195 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText(text[0][weapons[weapon][3 + (i << 1) + 1]], 100, 198 + i * 26, 20, 16646090, this.fonts[0]);
     }
   }
   drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[11], 40, -265);
   // Mode 3 shows the result pop-up over the details; result 0 and 1 each have a message, and
   // other values show an empty pop-up.
   if (mode == 3)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     switch (result)
     {
     case 0:
       drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText("\u0423\u0441\u043f\u0435\u0448\u043d\u043e \u044d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!", 120, 142, 17, 16646090, this.fonts[0]);
       drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       break;
     case 1:
       drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText("\u0423\u0436\u0435 \u044d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!", 120, 142, 17, 16646090, this.fonts[0]);
       drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       break;
     default:
       break;
     }
   }
 }
 
 /**
  * Item list with a three-row window: cursor[0][2] is the first item in the window, cursor[0][1]
  * the highlighted row within it, and cursor[0][0] the absolute selected index, which should equal
  * their sum. Mode 2 asks for confirmation and mode 3 shows the result from game.useResult.
  */
 public final void drawShop(Image[][] image, byte mode, Sprite sprite, byte[] items, byte[][] cursor, int[] counts, 
                            String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][3], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[0], 0, 0);
   drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * cursor[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   // The window shows fewer rows when the list is shorter than 3, but cursor[0][2] + i must still
   // be a valid index.
   for (int i = 0; i < 3 && i < items.length; i++)
   {
     drawSprites(image[28], fIndex[28][this.game.itemIcons[items[(cursor[0][2] + i)]]], 25, 320 - (67 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     if (i == cursor[0][1])
       drawOutlinedText(text[4][items[(cursor[0][2] + i)]], 105, 68 + i * 26, 17, graphics, this.fonts[0], 16646090, 0);
     else
       drawText(text[4][items[(cursor[0][2] + i)]], 105, 68 + i * 26, 17, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("X").append(counts[items[(cursor[0][2] + i)]]).toString(), 149, 68 + i * 26, 20, 16646090, this.fonts[0]);
   }
   this.game.drawAnimation(sprite.animations[10], 25, -(67 + 26 * cursor[0][1]));
   drawScrollBar(image, 200, 49, cursor[0][0], items.length, dIndex, fIndex);
   drawWrappedText(graphics, text[5][items[cursor[0][0]]], 16646090, 20, 197, 26, 205, this.fonts[0]);
   // Items 12..17 get an extra overlay from sheet 27 on their description.
   if ((items[cursor[0][0]] >= 12) && (items[cursor[0][0]] <= 17)) {
     drawSprites(image[27], fIndex[27][15], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
   if (mode == 2)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[28], fIndex[28][this.game.itemIcons[items[cursor[0][0]]]], 50, 200, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(text[4][items[cursor[0][0]]], 80, 122, 20, 16646090, this.fonts[0]);
     drawText("\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c?", 120, 152, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][15], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
   if (mode == 3)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     // useResult 0 reports the restored value or effect; useResult 1 reports why the item could
     // not be used. Item ids with no case leave the pop-up empty.
     if (this.game.useResult == 0) {
       switch (items[cursor[0][0]])
       {
       case 12:
       case 13:
       case 14:
         drawText("\u0416\u0438\u0437\u043d\u044c \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430: ", 120, 122, 17, 16646090, this.fonts[0]);
         drawText(new StringBuffer().append("").append(this.game.player.hp[0]).append("/").append(this.game.player.hp[1]).toString(), 120, 152, 17, 16646090, this.fonts[0]);
         break;
       case 15:
         drawText("\u041c\u0430\u0433\u0438\u044f \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u043b\u0435\u043d\u0430: ", 120, 122, 17, 16646090, this.fonts[0]);
         drawText(new StringBuffer().append("").append(this.game.player.mp[0]).append("/").append(this.game.player.mp[1]).toString(), 120, 152, 17, 16646090, this.fonts[0]);
         break;
       case 16:
         drawText("\u0411\u0435\u0441\u043a. \u041c\u0430\u0433\u0438\u044f 30 \u0441\u0435\u043a.", 120, 144, 17, 16646090, this.fonts[0]);
         break;
       default:
         break;
       }
     } else if (this.game.useResult == 1) {
       switch (items[cursor[0][0]])
       {
       case 12:
       case 13:
       case 14:
         drawText("\u0416\u0438\u0437\u043d\u044c \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0430!", 120, 144, 17, 16646090, this.fonts[0]);
         break;
       case 15:
         drawText("\u041c\u0430\u0433\u0438\u044f \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u0430!", 120, 144, 17, 16646090, this.fonts[0]);
         break;
       case 17:
         drawText("\u0412\u044b \u0432 \u0434\u0435\u0440\u0435\u0432\u043d\u0435!", 120, 122, 17, 16646090, this.fonts[0]);
         drawText("\u041d\u0435\u043b\u044c\u0437\u044f \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c!", 120, 152, 17, 16646090, this.fonts[0]);
         break;
       default:
         break;
       }
     }
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
 }
 
 /**
  * Records screen: a three-row list of pages with the same cursor layout as the shop, then the
  * body for the selected page. Long pages scroll up through drawClippedText direction 1, which
  * shares scrollY with updateHints.
  */
 public final void drawRecords(Image[][] image, Sprite sprite, byte[] state, byte[][] index, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][5], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[0], 0, 0);
   drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * index[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   for (int i = 0; i < 3; i++)
   {
     if (i == index[0][1])
       drawOutlinedText(text[8][state[(index[0][2] + i)]], 104, 68 + i * 26, 17, graphics, this.fonts[0], 16646090, 0);
     else
       drawText(text[8][state[(index[0][2] + i)]], 104, 68 + i * 26, 17, 16646090, this.fonts[0]);
   }
   drawScrollBar(image, 200, 49, index[0][0], state.length, dIndex, fIndex);
   setTextStyle(16646090, this.fonts[0]);
   switch (state[index[0][0]])
   {
   case 0:
     {
       graphics.drawString("\u041e\u0431\u0449\u0435\u0435 \u0432\u0440\u0435\u043c\u044f \u0438\u0433\u0440\u044b: ", 15, 172, 20);
       int[] time = formatTime(this.game.playTime[1]);
       // playTime[0] is shown as the leading field and playTime[1] is turned into minutes and
       // seconds, with formatTime's hour count dropped.
       graphics.drawString(new StringBuffer().append(padTwoDigits(this.game.playTime[0])).append(":").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString(), 120, 196, 17);
       graphics.drawString("\u0422\u0440\u0438 \u0447\u0430\u0441\u0430 \u0438\u0433\u0440\u044b \u0434\u0430\u0434\u0443\u0442: ", 15, 220, 20);
       graphics.drawString("\u0427\u0430\u0440\u044b \u0414\u043e\u043f. \u041e\u043f\u044b\u0442 III \u0443\u0440\u043e\u0432\u043d\u044f!", 70, 244, 20);
       break;
     }
   case 1:
     // Each line is clipped to the box y 172..268 and drawn at 172 + 96 - scrollY[0] plus its own
     // offset, so the list scrolls up 2 pixels per frame.
     drawClippedText(1, 15, 172, 210, 96, 172, new StringBuffer().append("\u0423\u0431\u0438\u0442\u043e \u0432\u0440\u0430\u0433\u043e\u0432: ").append(this.game.killCount[0]).toString(), 16646090);
     drawClippedText(1, 15, 172, 210, 96, 196, "\u0423\u0431\u0438\u0442\u044c 1000: ", 16646090);
     drawClippedText(1, 70, 172, 210, 96, 220, "\u0427\u0430\u0440\u044b \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c II", 16646090);
     drawClippedText(1, 15, 172, 210, 96, 244, "\u0423\u0431\u0438\u0442\u044c 5000: ", 16646090);
     drawClippedText(1, 70, 172, 210, 96, 268, "\u0427\u0430\u0440\u044b \u0412\u0430\u043c\u043f\u0438\u0440\u0438\u0437\u043c III", 16646090);
     break;
   case 2:
     graphics.drawString(new StringBuffer().append("\u041e\u0442\u043a\u0440\u044b\u0442\u043e \u043f\u043e\u0440\u0442\u0430\u043b\u043e\u0432: ").append(this.game.portalPercent()).append("%").toString(), 15, 172, 20);
     for (int i = 0; i < 22; i++) {
       if (this.game.portals[i][0] == 0) {
         // Each portal takes two 24-pixel lines, at 196 + 2i*24 and the one after; closed portals
         // are drawn in the alert colour with a second text line, open ones with a fixed second
         // line.
         drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, text[11][i], 16711680);
         drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, text[12][i], 16711680);
       } else {
         drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, text[11][i], 16646090);
         drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, "\u043f\u043e\u0440\u0442\u0430\u043b \u043e\u0442\u043a\u0440\u044b\u0442", 16646090);
       }
     }
     break;
   case 3:
     // The total is the average over 22 areas using integer division, so 1099 summed percent shows
     // 49%.
     graphics.drawString(new StringBuffer().append("\u041a\u0430\u0440\u0442\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430: ").append(this.game.mapPercentSum() / 22).append("%").toString(), 15, 172, 20);
     for (int i = 0; i < 22; i++) {
       drawClippedText(1, 15, 196, 210, 72, 196 + i * 24, new StringBuffer().append(text[11][i]).append(" ").append(this.game.mapPercent[i]).append("%").toString(), 16646090);
     }
     break;
   case 4:
     graphics.drawString(new StringBuffer().append("\u0421\u043e\u0431\u0440\u0430\u043d\u043e: ").append(this.game.collectedPercent()).append("%").toString(), 15, 172, 20);
     for (int i = 0; i < 10; i++) {
       drawClippedText(1, 15, 196, 210, 72, 196 + i * 24, text[10][i], this.game.collected[i] == 0 ? 16711680 : 16646090);
     }
     break;
   case 5:
     graphics.drawString(new StringBuffer().append("\u0421\u043e\u0431\u0440\u0430\u043d\u043e: ").append(this.game.charmPercent()).append("%").toString(), 15, 172, 20);
     graphics.drawString("\u0421\u043e\u0431\u0440\u0430\u043d\u043d\u044b\u0435 \u0447\u0430\u0440\u044b \u043c\u043e\u0436\u043d\u043e", 15, 196, 20);
     graphics.drawString("\u043f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u043d\u0430 IV \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0435", 15, 220, 20);
     break;
   case 6:
     {
       graphics.drawString("\u0411\u043e\u0441\u0441: \u041a\u043e\u0440\u043e\u043b\u0435\u0432\u0430 \u0417\u043c\u0435\u0439", 15, 172, 20);
       int[] time = formatTime(this.game.records[5]);
       graphics.drawString(new StringBuffer().append("\u0412\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString(), 15, 196, 20);
       graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441\u0435\u043a\u0443\u043d\u0434: ", 15, 220, 20);
       graphics.drawString("\u0427\u0430\u0440\u044b \u0423\u0434\u0430\u0447\u0430 III", 70, 244, 20);
       break;
     }
   case 7:
     {
       graphics.drawString("\u0411\u043e\u0441\u0441: \u0421\u043c\u0435\u0440\u0442\u044c", 15, 172, 20);
       int[] time = formatTime(this.game.records[6]);
       graphics.drawString(new StringBuffer().append("\u0412\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString(), 15, 196, 20);
       graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441\u0435\u043a\u0443\u043d\u0434: ", 15, 220, 20);
       graphics.drawString("\u0427\u0430\u0440\u044b \u0417\u0430\u0449\u0438\u0442\u0430 III", 70, 244, 20);
       break;
     }
   case 8:
     {
       graphics.drawString("\u0411\u043e\u0441\u0441: \u0413\u0440\u0430\u0444", 15, 172, 20);
       int[] time = formatTime(this.game.records[7]);
       graphics.drawString(new StringBuffer().append("\u0412\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString(), 15, 196, 20);
       graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441\u0435\u043a\u0443\u043d\u0434: ", 15, 220, 20);
       graphics.drawString("\u0427\u0430\u0440\u044b \u041c\u0430\u0433. \u0410\u0442\u0430\u043a\u0430 III", 70, 244, 20);
       break;
     }
   case 9:
     {
       graphics.drawString("\u0411\u043e\u0441\u0441: \u041f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u043a \u0410\u0434\u0430", 15, 172, 20);
       int[] time = formatTime(this.game.records[8]);
       graphics.drawString(new StringBuffer().append("\u0412\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString(), 15, 196, 20);
       graphics.drawString("\u0423\u0431\u0438\u0442\u044c \u0437\u0430 30 \u0441\u0435\u043a\u0443\u043d\u0434: ", 15, 220, 20);
       graphics.drawString("\u0427\u0430\u0440\u044b \u0410\u0442\u0430\u043a\u0430 III", 70, 244, 20);
       break;
     }
   default:
     break;
   }
   this.scrollY[0] += 2;
   // The offset wraps once the content height in scrollY[1] plus the 72-pixel box has scrolled
   // past.
   if (this.scrollY[0] >= this.scrollY[1] + 72) {
     this.scrollY[0] = 0;
   }
 }
 
 /**
  * Charm list with the three-row cursor window from index[0]. A charm with data[charm][0] == 1 is
  * drawn normally with a V, otherwise in the alert colour with an X, and for charms not yet
  * obtained a progress line is added under the condition text.
  */
 public final void drawCharms(Image[][] image, Sprite sprite, byte[] state, short[][] data, byte[][] index, PlayerState playerState, 
                                 String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][4], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[0], 0, 0);
   drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * index[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   for (int i = 0; i < 3; i++)
   {
     drawSprites(image[28], fIndex[28][this.game.charmIcons[state[(index[0][2] + i)]]], 25, 320 - (67 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     if (i == index[0][1]) {
       drawOutlinedText(text[6][state[(index[0][2] + i)]], 105, 68 + i * 26, 17, graphics, this.fonts[0], data[state[(index[0][2] + i)]][0] == 1 ? 16646090 : 16711680, 0);
     } else {
       drawText(text[6][state[(index[0][2] + i)]], 105, 68 + i * 26, 17, data[state[(index[0][2] + i)]][0] == 1 ? 16646090 : 16711680, this.fonts[0]);
     }
     drawText(data[state[(index[0][2] + i)]][0] == 1 ? "V" : "X", 150, 68 + i * 26, 20, 16646090, this.fonts[0]);
   }
   this.game.drawAnimation(sprite.animations[10], 25, -(67 + 26 * index[0][1]));
   drawScrollBar(image, 200, 49, index[0][0], state.length, dIndex, fIndex);
   drawText(text[0][state[index[0][0]]], 120, 172, 17, 16646090, this.fonts[0]);
   String text2 = "";
   setTextStyle(16646090, this.fonts[0]);
   // The one-line description scrolls left within x 28..212; scrollX[1] comes from updateHints.
   drawClippedText(0, 28, 198, 184, 26, 28, text[7][state[index[0][0]]], 16646090);
   this.scrollX[0] += 2;
   // Wraps once the text has moved past its own length plus the 184-pixel box.
   if (this.scrollX[0] >= this.scrollX[1] + 240 - 56) {
     this.scrollX[0] = 0;
   }
   setTextStyle(16646090, this.fonts[0]);
   // Obtained charms show their condition and a fixed confirmation line, and return before the
   // progress switch.
   if (data[state[index[0][0]]][0] == 1) {
     graphics.drawString(new StringBuffer().append("\u0423\u0441\u043b\u043e\u0432\u0438\u044f: ").append(text[9][state[index[0][0]]]).toString(), 28, 224, 20);
     graphics.drawString("\u0427\u0430\u0440\u044b \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u044b", 28, 250, 20);
     return;
   }
   graphics.setColor(65535);
   graphics.drawString(new StringBuffer().append("\u0423\u0441\u043b\u043e\u0432\u0438\u044f: ").append(text[9][state[index[0][0]]]).toString(), 28, 224, 20);
   // Each charm id picks the statistic that matches its condition; ids with no case leave text2
   // empty.
   switch (state[index[0][0]])
   {
   case 1:
     text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0410\u0442\u0430\u043a\u0430: ").append(playerState.attack[1]).toString();
     break;
   case 2:
     {
       int[] time = formatTime(this.game.records[8]);
       text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString();
       break;
     }
   case 3:
     text2 = new StringBuffer().append("\u0422\u0435\u043a. \u041c\u0430\u0433\u0438\u044f: ").append(playerState.mp[1]).toString();
     break;
   case 4:
   case 7:
   case 9:
   case 15:
     text2 = "\u041d\u0435 \u043f\u043e\u0431\u0435\u0436\u0434\u0435\u043d!";
     break;
   case 5:
     {
       int[] time = formatTime(this.game.records[7]);
       text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString();
       break;
     }
   case 8:
     {
       int[] time = formatTime(this.game.records[6]);
       text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString();
       break;
     }
   case 10:
   case 11:
     text2 = new StringBuffer().append("\u0423\u0431\u0438\u0442\u043e: ").append(this.game.killCount[0]).toString();
     break;
   case 13:
     text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0443\u0440\u043e\u0432\u0435\u043d\u044c: ").append(playerState.level[0]).toString();
     break;
   case 14:
     {
       int[] time = formatTime(this.game.playTime[1]);
       text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(padTwoDigits(this.game.playTime[0])).append(":").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString();
       break;
     }
   case 16:
     text2 = new StringBuffer().append("\u0414\u0435\u043d\u044c\u0433\u0438: ").append(playerState.gold[0]).toString();
     break;
   case 17:
     {
       int[] time = formatTime(this.game.records[5]);
       text2 = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(padTwoDigits(time[1])).append(":").append(padTwoDigits(time[2])).toString();
       break;
     }
   default:
     break;
   }
   graphics.drawString(text2, 28, 250, 20);
 }
 
 /**
  * Draws the scroll track at a fixed spot and the thumb at 49 + position*101/count; position 5 of
  * 10 gives y 99. The first and last positions are pinned to 49 and 150 so the thumb reaches both
  * ends. count must be non-zero.
  */
 private void drawScrollBar(Image[][] image, int x, int y, int position, int count, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][14], 200, 271, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   int barY = 49 + position * 101 / count;
   if (position == 0) {
     barY = 49;
   }
   else if (position == count - 1) {
     barY = 150;
   }
   drawSprites(image[27], fIndex[27][13], 200, 320 - barY, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Buy screen. Mode 0 is the list. Mode 1 is the quantity view, which mode 2 (confirm) and mode 3
  * (result) reuse when the item is 8..17; for other items those modes reuse the list as their
  * background.
  */
 public final void drawPurchase(Image[][] image, Sprite sprite, byte result, int[] counts, byte[] items, byte mode, 
                                byte[][] cursor, PlayerState playerState, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][6], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   // True for mode 1 and for modes above 3, and for modes 2 and 3 only when the selected item is
   // 8..17.
   if ((mode != 0) && ((mode != 2) && (mode != 3) || (items[cursor[0][0]] >= 8) && (items[cursor[0][0]] <= 17)))
   {
     // Narrows it further: modes above 3 fall through here and draw nothing besides the
     // background.
     if ((mode == 1) || ((mode == 2) || (mode == 3)) && (items[cursor[0][0]] >= 8) && (items[cursor[0][0]] <= 17))
     {
       drawSprites(image[28], fIndex[28][this.game.itemIcons[items[cursor[0][0]]]], 28, 260, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText(new StringBuffer().append("").append(text[4][items[cursor[0][0]]]).append("    ").append(this.game.itemPrice(items[cursor[0][0]], 1)).toString(), 52, 68, 20, 16646090, this.fonts[0]);
       drawText("\u041a\u0443\u043f\u0438\u0442\u044c (\u0448\u0442.): ", 33, 94, 20, 16646090, this.fonts[0]);
       this.game.drawAnimation(sprite.animations[7], 0, 0);
       // vars[8] is the quantity being chosen, and itemPrice(id, quantity) gives the total.
       drawText(new StringBuffer().append("").append(this.game.vars[8]).toString(), 114, 145, 17, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): ").append(this.game.itemPrice(items[cursor[0][0]], this.game.vars[8])).toString(), 33, 199, 20, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("\u0423 \u0432\u0430\u0441 (\u0448\u0442.):  ").append(counts[items[cursor[0][0]]]).toString(), 33, 226, 20, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("").append(playerState.gold[0]).toString(), 80, 264, 20, 16646090, this.fonts[0]);
     }
   }
   else
   {
     this.game.drawAnimation(sprite.animations[0], 0, 0);
     drawText("\u0426\u0435\u043d\u0430", 169, 43, 17, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("\u0423 \u0432\u0430\u0441: ").append(counts[items[cursor[0][0]]]).toString(), 123, 173, 20, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * cursor[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     for (int i = 0; (i < 3) && (i < items.length); i++)
     {
       drawSprites(image[28], fIndex[28][this.game.itemIcons[items[(cursor[0][2] + i)]]], 25, 320 - (67 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       if (i == cursor[0][1]) {
         // Weapons (ids 18..27) are coloured by getRarityColor(id - 18); items 0..2 already owned
         // (count 1) are greyed; everything else uses the normal text colour.
         drawOutlinedText(text[4][items[(cursor[0][2] + i)]], 105, 68 + i * 26, 17, graphics, this.fonts[0], (items[(cursor[0][2] + i)] >= 18) && (items[(cursor[0][2] + i)] <= 27) ? getRarityColor(items[(cursor[0][2] + i)] - 18) : (items[(cursor[0][2] + i)] >= 0) && (items[(cursor[0][2] + i)] <= 2) && (counts[items[(cursor[0][2] + i)]] == 1) ? 4144959 : 16646090, 0);
       } else {
         drawText(text[4][items[(cursor[0][2] + i)]], 105, 68 + i * 26, 17, (items[(cursor[0][2] + i)] >= 18) && (items[(cursor[0][2] + i)] <= 27) ? getRarityColor(items[(cursor[0][2] + i)] - 18) : (items[(cursor[0][2] + i)] >= 0) && (items[(cursor[0][2] + i)] <= 2) && (counts[items[(cursor[0][2] + i)]] == 1) ? 4144959 : 16646090, this.fonts[0]);
       }
       drawText(new StringBuffer().append("").append(this.game.itemPrice(items[(cursor[0][2] + i)], 1)).toString(), 169, 68 + i * 26, 17, 16646090, this.fonts[0]);
     }
     this.game.drawAnimation(sprite.animations[10], 25, -(67 + 26 * cursor[0][1]));
     drawScrollBar(image, 200, 49, cursor[0][0], items.length, dIndex, fIndex);
     // Ids below 18 have a text description, and weapons show their base attack from weaponStats
     // followed by the type description.
     if (items[cursor[0][0]] < 18) {
       drawWrappedText(graphics, text[5][items[cursor[0][0]]], 16646090, 20, 198, 26, 205, this.fonts[0]);
     }
     else {
       drawWrappedText(graphics, new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430 ").append(this.game.weaponStats[(items[cursor[0][0]] - 18)][0]).append(", ").append(text[3][(items[cursor[0][0]] - 18)]).toString(), 16646090, 20, 198, 26, 205, this.fonts[0]);
     }
     drawText(new StringBuffer().append("").append(playerState.gold[0]).toString(), 80, 264, 20, 16646090, this.fonts[0]);
     // In list mode, result 1 and result 2 each open a yes/no prompt over the list.
     if ((mode == 0) && (result == 1))
     {
       drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawWrappedText(graphics, "\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0443\u043c\u043a\u0443 \u0434\u043b\u044f \u0437\u0435\u043b\u0438\u0439? #n \u041c\u0430\u043a\u0441. \u043a\u043e\u043b-\u0432\u043e \u0437\u0435\u043b\u0438\u0439 = 999", 16646090, 47, 126, 28, 151, this.fonts[0]);
       drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     }
     else if ((mode == 0) && (result == 2))
     {
       drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawWrappedText(graphics, "\u0412\u044b \u0434\u043e\u0441\u0442\u0438\u0433\u043b\u0438 \u043b\u0438\u043c\u0438\u0442\u0430 \u0443\u0440\u043e\u0432\u043d\u0435\u0439 #n \u0443\u0432\u0435\u043b\u0438\u0447\u0438\u0442\u044c (\u0440\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u0442\u0441\u044f)?", 16646090, 47, 126, 28, 151, this.fonts[0]);
       drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     }
     drawText(" ", 120, 320 - this.lineHeight + 2, 17, 16646090, this.fonts[0]);
   }
   if (mode == 2)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][11], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(new StringBuffer().append("\u041a\u0443\u043f\u0438\u0442\u044c ").append(this.game.vars[8]).append(" \u0448\u0442.:").toString(), 120, 93, 17, 16646090, this.fonts[0]);
     drawSprites(image[28], fIndex[28][this.game.itemIcons[items[cursor[0][0]]]], 59, 201, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(text[4][items[cursor[0][0]]], 87, 119, 20, 16646090, this.fonts[0]);
     // The confirmation shows the total price held in playerState.gold[1].
     drawText(new StringBuffer().append("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): ").append(playerState.gold[1]).toString(), 120, 145, 17, 16646090, this.fonts[0]);
     drawText("\u041a\u0443\u043f\u0438\u0442\u044c?", 120, 171, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][45], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
   if (mode == 3)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     // Indexed by result 0..4; only result 3 has two lines, which is why it gets two drawText
     // calls.
     String[][] messages = { { "\u041a\u0443\u043f\u043b\u0435\u043d\u043e!" },
       { "\u041d\u0435\u0434\u043e\u0441\u0442\u0430\u0442\u043e\u0447\u043d\u043e \u0437\u043e\u043b\u043e\u0442\u0430" },
       { "\u0412\u044b \u0443\u0436\u0435 \u043d\u0435\u0441\u0435\u0442\u0435 \u043c\u0430\u043a\u0441. \u043a\u043e\u043b-\u0432\u043e!" },
       { "\u041a\u0443\u043f\u043b\u0435\u043d\u043e!", "\u0438\u0441\u043f. \u0430\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438" },
       { "\u0423\u0436\u0435 \u043a\u0443\u043f\u043b\u0435\u043d\u043e!" } };
     if (result == 3)
     {
       drawText(messages[result][0], 120, 126, 17, 16646090, this.fonts[0]);
       drawText(messages[result][1], 120, 154, 17, 16646090, this.fonts[0]);
     }
     else
     {
       drawText(messages[result][0], 120, 144, 17, 16646090, this.fonts[0]);
     }
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
 }
 
 /**
  * Sell screen. entries holds item ids first and then, from index items.length on, weapon slot
  * numbers. For a weapon the display id is its type + 18 and the price id is the slot. Modes
  * follow drawPurchase, and sellPrice(kind, id, quantity) takes kind 1 for weapons.
  */
 public final void drawTrade(Image[][] image, Sprite sprite, byte result, int[] counts, byte[] items, byte[] entries, byte[][] weapons, byte mode, byte[][] cursor, PlayerState playerState, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][7], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   int isWeapon = cursor[0][0] >= items.length ? 1 : 0;
   int itemId = cursor[0][0] >= items.length ? weapons[entries[cursor[0][0]]][1] + 18 : entries[cursor[0][0]];
   int priceId = cursor[0][0] >= items.length ? entries[cursor[0][0]] : itemId;
   // Simplifies to: mode is not 0, and either mode is not 2 or 3, or the selection is an item (not
   // a weapon) with id 8..17.
   if ((mode != 0) && ((mode != 2) && (mode != 3) || ((isWeapon == 0) && ((isWeapon != 0) || ((entries[cursor[0][0]] >= 8) && (entries[cursor[0][0]] <= 17))))))
   {
     if ((mode == 1) || ((mode == 2) || (mode == 3)) && ((itemId >= 8) && (itemId <= 17)))
     {
       drawSprites(image[28], fIndex[28][this.game.itemIcons[itemId]], 28, 260, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText(new StringBuffer().append("").append(text[4][itemId]).append("    ").append(this.game.sellPrice(0, (byte)priceId, 1)).toString(), 52, 68, 20, 16646090, this.fonts[0]);
       drawText("\u041f\u0440\u043e\u0434\u0430\u0442\u044c (\u0448\u0442.): ", 33, 94, 20, 16646090, this.fonts[0]);
       this.game.drawAnimation(sprite.animations[7], 0, 0);
       drawText(new StringBuffer().append("").append(this.game.vars[8]).toString(), 114, 145, 17, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): ").append(this.game.sellPrice(0, (byte)priceId, this.game.vars[8])).toString(), 33, 199, 20, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("\u0423 \u0432\u0430\u0441 (\u0448\u0442.): ").append(counts[entries[cursor[0][0]]]).toString(), 33, 226, 20, 16646090, this.fonts[0]);
       drawText(new StringBuffer().append("").append(playerState.gold[0]).toString(), 80, 264, 20, 16646090, this.fonts[0]);
     }
   }
   else
   {
     this.game.drawAnimation(sprite.animations[0], 0, 0);
     drawText("\u0426\u0435\u043d\u0430", 169, 43, 17, 16646090, this.fonts[0]);
     if (isWeapon != 0) {
       drawText(new StringBuffer().append("\u0423 \u0432\u0430\u0441: ").append(counts[(18 + weapons[entries[cursor[0][0]]][1])]).toString(), 123, 173, 20, 16646090, this.fonts[0]);
     } else {
       drawText(new StringBuffer().append("\u0423 \u0432\u0430\u0441: ").append(counts[entries[cursor[0][0]]]).toString(), 123, 173, 20, 16646090, this.fonts[0]);
     }
     drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * cursor[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     for (int i = 0; (i < 3) && (cursor[0][2] + i < entries.length); i++)
     {
       int rowIsWeapon;
       // Each visible row is classified separately, because the window can span the last items and
       // the first weapons.
       int rowItemId = (rowIsWeapon = cursor[0][2] + i >= items.length ? 1 : 0) != 0 ? weapons[entries[(cursor[0][2] + i)]][1] + 18 : entries[(cursor[0][2] + i)];
       int rowPriceId;
       if (rowIsWeapon != 0) {
         rowPriceId = entries[(cursor[0][2] + i)];
       } else {
         rowPriceId = rowItemId;
       }
       drawSprites(image[28], fIndex[28][this.game.itemIcons[rowItemId]], 25, 320 - (67 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       if (i == cursor[0][1]) {
         // Weapon rows take their colour from getRarityColor of the weapon's type, item rows use
         // the normal text colour.
         drawOutlinedText(text[4][rowItemId], 105, 68 + i * 26, 17, graphics, this.fonts[0], rowIsWeapon != 0 ? getRarityColor(weapons[rowPriceId][1]) : 16646090, 0);
       } else {
         drawText(text[4][rowItemId], 105, 68 + i * 26, 17, rowIsWeapon != 0 ? getRarityColor(weapons[rowPriceId][1]) : 16646090, this.fonts[0]);
       }
       drawText(new StringBuffer().append("").append(this.game.sellPrice(rowIsWeapon != 0 ? 1 : 0, (byte)rowPriceId, 1)).toString(), 169, 68 + i * 26, 17, 16646090, this.fonts[0]);
     }
     this.game.drawAnimation(sprite.animations[10], 25, -(67 + 26 * cursor[0][1]));
     drawScrollBar(image, 200, 49, cursor[0][0], entries.length, dIndex, fIndex);
     if (isWeapon != 0) {
       // Weapon descriptions start with weaponAttack[slot] and then the type text; item
       // descriptions come from text[5].
       drawWrappedText(graphics, new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430 ").append(this.game.weaponAttack[priceId]).append(", ").append(text[3][weapons[priceId][1]]).toString(), 16646090, 20, 198, 26, 205, this.fonts[0]);
     } else {
       drawWrappedText(graphics, text[5][itemId], 16646090, 20, 198, 26, 205, this.fonts[0]);
     }
     drawText(new StringBuffer().append("").append(playerState.gold[0]).toString(), 80, 264, 20, 16646090, this.fonts[0]);
   }
   if (mode == 2)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][11], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(new StringBuffer().append("\u041f\u0440\u043e\u0434\u0430\u0442\u044c ").append(this.game.vars[8]).append(" \u0448\u0442.:").toString(), 120, 93, 17, 16646090, this.fonts[0]);
     drawSprites(image[28], fIndex[28][this.game.itemIcons[itemId]], 59, 201, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(text[4][itemId], 87, 119, 20, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("\u0426\u0435\u043d\u0430 (\u0432\u0441\u0435\u0433\u043e): ").append(playerState.gold[1]).toString(), 120, 145, 17, 16646090, this.fonts[0]);
     drawText("\u041f\u0440\u043e\u0434\u0430\u0442\u044c?", 120, 171, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][46], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
   if (mode == 3)
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     // result 0 has one line and result 1 has two; other results are outside this table.
     String[][] messages = { { "\u041f\u0440\u043e\u0434\u0430\u043d\u043e!" }, { "\u042d\u043a\u0438\u043f\u0438\u0440\u043e\u0432\u0430\u043d\u043e!", 
       "\u041d\u0435\u043b\u044c\u0437\u044f \u043f\u0440\u043e\u0434\u0430\u0442\u044c!" } };
     if (result == 1) {
       drawText(messages[result][0], 120, 126, 17, 16646090, this.fonts[0]);
       drawText(messages[result][1], 120, 154, 17, 16646090, this.fonts[0]);
     } else {
       drawText(messages[result][0], 120, 144, 17, 16646090, this.fonts[0]);
     }
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
 }
 
 /**
  * Draws the area map: rooms is a flat list of quads {sizeIndex, x, y, ...}, roomSizes holds
  * width/height pairs in cells, and each cell is 16 pixels. (centerX, centerY) maps to screen
  * (113, 142) with y flipped. A room at centerX+1, centerY with height 2 lands at x 129, y 142 -
  * 32 = 110.
  */
 public final void drawMap(Image[][] image, int mode, Sprite sprite, byte[][][] markers, byte[] rooms, byte[][] doors, byte[] visited, byte[] roomSizes, int playerX, int playerY, int centerX, int centerY, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][18], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   graphics.setColor(13673568);
   graphics.setClip(21, 33, 202, 206);
   for (int i = 0; i < rooms.length; i += 4)
   {
     byte width = roomSizes[(rooms[i] << 1)];
     byte height = roomSizes[((rooms[i] << 1) + 1)];
     graphics.setColor(16777215);
     // Shift binds looser than subtraction, so (rooms[i+1] - centerX) << 4 is cell distance times
     // 16. The first pass draws a white pad 2 pixels larger on every side, so each room ends up
     // with a border.
     graphics.fillRect(113 + (rooms[(i + 1)] - centerX << 4) - 2, 142 - (rooms[(i + 2)] - centerY + height << 4) - 2, (width << 4) + 4, (height << 4) + 4);
   }
   for (int i = 0; i < rooms.length; i += 4)
   {
     byte width = roomSizes[(rooms[i] << 1)];
     byte height = roomSizes[((rooms[i] << 1) + 1)];
     graphics.setColor(4144959);
     // Unvisited rooms are grey; for visited rooms the three marker lists of the current area are
     // checked in order, so a room on several lists takes the colour of the last match.
     if (visited[(i / 4)] == 1)
       graphics.setColor(40764);
     if (visited[(i / 4)] == 1)
     {
       if (Gfx.indexOfByte((byte)(i / 4), markers[0][this.game.currentArea]) >= 0)
         graphics.setColor(16711680);
       if (Gfx.indexOfByte((byte)(i / 4), markers[1][this.game.currentArea]) >= 0)
         graphics.setColor(16758528);
       if (Gfx.indexOfByte((byte)(i / 4), markers[2][this.game.currentArea]) >= 0)
         graphics.setColor(4044011);
     }
     graphics.fillRect(113 + (rooms[(i + 1)] - centerX << 4), 142 - (rooms[(i + 2)] - centerY + height << 4), width << 4, height << 4);
     if (visited[(i / 4)] == 1)
     {
       graphics.setColor(16777215);
       graphics.drawRect(113 + (rooms[(i + 1)] - centerX << 4), 142 - (rooms[(i + 2)] - centerY + height << 4), width << 4, height << 4);
     }
   }
   for (int i = 0; i < rooms.length; i += 4)
   {
     // doors rows are triples {cellX, cellY, flags} relative to the room. Bit 8 draws on the
     // cell's right edge, bit 4 on its left edge, bit 1 on its top and bit 2 on its bottom, each
     // inset 3 pixels with white end caps.
     for (int j = 0; j < doors[(i / 4)].length; j += 3)
     {
       if (visited[(i / 4)] != 0)
       {
         byte doorX = doors[(i / 4)][j];
         byte doorY = doors[(i / 4)][(j + 1)];
         if ((doors[(i / 4)][(j + 2)] & 0x8) == 8)
         {
           int x1;
           int x2 = x1 = 113 + (rooms[(i + 1)] + doorX + 1 - centerX << 4);
           int y1 = 142 - (rooms[(i + 2)] + doorY + 1 - centerY << 4) + 3;
           int y2 = 142 - (rooms[(i + 2)] + doorY - centerY << 4) - 3;
           graphics.setColor(24710);
           graphics.drawLine(x1, y1, x2, y2);
           graphics.setColor(16777215);
           graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
           graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
         }
         if ((doors[(i / 4)][(j + 2)] & 0x4) == 4)
         {
           int x1;
           int x2 = x1 = 113 + (rooms[(i + 1)] + doorX - centerX << 4);
           int y1 = 142 - (rooms[(i + 2)] + doorY + 1 - centerY << 4) + 3;
           int y2 = 142 - (rooms[(i + 2)] + doorY - centerY << 4) - 3;
           graphics.setColor(24710);
           graphics.drawLine(x1, y1, x2, y2);
           graphics.setColor(16777215);
           graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
           graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
         }
         if ((doors[(i / 4)][(j + 2)] & 0x1) == 1)
         {
           int x1 = 113 + (rooms[(i + 1)] + doorX - centerX << 4) + 3;
           int x2 = 113 + (rooms[(i + 1)] + doorX + 1 - centerX << 4) - 3;
           int y1;
           int y2 = y1 = 142 - (rooms[(i + 2)] + doorY + 1 - centerY << 4);
           graphics.setColor(24710);
           graphics.drawLine(x1, y1, x2, y2);
           graphics.setColor(16777215);
           graphics.drawLine(x1, y1, x1, y2);
           graphics.drawLine(x2, y1, x2, y2);
         }
         if ((doors[(i / 4)][(j + 2)] & 0x2) == 2)
         {
           int x1 = 113 + (rooms[(i + 1)] + doorX - centerX << 4) + 3;
           int x2 = 113 + (rooms[(i + 1)] + doorX + 1 - centerX << 4) - 3;
           int y1;
           int y2 = y1 = 142 - (rooms[(i + 2)] + doorY - centerY << 4);
           graphics.setColor(24710);
           graphics.drawLine(x1, y1, x2, y2);
           graphics.setColor(16777215);
           graphics.drawLine(x1, y1, x1, y2);
           graphics.drawLine(x2, y1, x2, y2);
         }
       }
     }
   }
   graphics.setColor(16711680);
   // One cell stands for one screen (240 by 320 pixels): playerX 480 gives (480 << 4) / 240 = 32
   // pixels, two cells right of the left edge of cell 0.
   graphics.fillRect(113 + ((playerX << 4) / GameState.CELL_W - (centerX << 4)), 320 - ((playerY << 4) / GameState.CELL_H - (centerY << 4)) - 178, 2, 2);
   Gfx.drawCursor(113 + ((playerX << 4) / GameState.CELL_W - (centerX << 4)), 320 - ((playerY << 4) / GameState.CELL_H - (centerY << 4)) - 178, this.blinkPhase, 16777215, graphics);
   this.blinkPhase += 2;
   if (this.blinkPhase > 10) {
     this.blinkPhase = 2;
   }
   // Mode 0 adds the colour legend and completion percentage and returns; mode 1 shows only the
   // hint line.
   if (mode == 0)
   {
     fillFrame(0, 257, 240, 63, 0);
     graphics.setColor(16711680);
     graphics.fillRect(2, 276, 12, 12);
     graphics.setColor(4044011);
     graphics.fillRect(62, 276, 12, 12);
     graphics.setColor(16758528);
     graphics.fillRect(122, 276, 12, 12);
     graphics.setColor(13673568);
     graphics.drawString("\u0411\u041e\u0421\u0421", 17, 276, 20);
     graphics.drawString("\u0421\u043e\u0445\u0440\u0430\u043d.", 77, 276, 20);
     graphics.drawString("\u041f\u043e\u0440\u0442\u0430\u043b", 137, 276, 20);
     graphics.drawString(new StringBuffer().append("\u041a\u0430\u0440\u0442\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0430: ").append(this.game.mapPercent[this.game.currentArea]).append("%").toString(), 120, 319, 33);
     drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     this.game.drawAnimation(sprite.animations[5], 0, 0);
     return;
   }
   if (mode == 1)
   {
     drawText("0 - \u043c\u0438\u043d\u0438\u043a\u0430\u0440\u0442\u0430", 120, 260, 17, 16777215, this.fonts[0]);
   }
 }
 
 /**
  * Title screen. When vars[73] is 1, it draws the menu animation, the highlighted entry from sheet
  * 33, two images alternated each frame, and in mode 1 a confirmation box with two softkey labels.
  * Otherwise only the waiting animation plays, and animation 2 is drawn last in both cases.
  */
 public final void drawTitle(Image[] image, byte[][] state, int mode, Sprite sprite, Image[][] image2, short[][][] dIndex, short[][][][] fIndex)
 {
   this.game.drawAnimation(sprite.animations[3], 120, -160);
   if (this.game.vars[73] == 1)
   {
     this.game.drawAnimation(sprite.animations[1], 120, -160);
     if (this.game.vars[34] > 0) {
       drawSprites(image2[33], fIndex[33][menuWithSaveFrames[state[0][0]]], 120, 160, dIndex[33], (byte)1, 0, 0, 0, 0, 240, 320);
     } else {
       drawSprites(image2[33], fIndex[33][menuFrames[state[0][0]]], 120, 160, dIndex[33], (byte)1, 0, 0, 0, 0, 240, 320);
     }
     this.frameToggle = (++this.frameToggle >= 2 ? 0 : this.frameToggle);
     graphics.setClip(0, 0, 240, 320);
     if (this.frameToggle == 0) {
       // Anchor 40 is BOTTOM|RIGHT, so the image's corner sits at (240, 318).
       graphics.drawImage(image[5], 240, 318, 40);
     } else {
       graphics.drawImage(image[6], 240, 318, 40);
     }
     if (mode == 1)
     {
       fillFrame(0, 244, 240, 76, 0);
       drawFrame(0, 244, 239, 75, 16646090);
       String[] lines = { "!\u041d\u043e\u0432\u0430\u044f \u0438\u0433\u0440\u0430 \u0443\u0434\u0430\u043b\u0438\u0442 \u0432\u0430\u0448\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435!", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?" };
       for (int i = 0; i < lines.length; i++) {
         drawText(lines[i], 120, 254 + i * 22, 17, 16646090, this.fonts[0]);
       }
       drawText("\u0414\u0430", 5, 320 - this.lineHeight, 20, 16646090, this.fonts[0]);
       // The right label is anchored BOTTOM|RIGHT (40) at the bottom-right corner, as on the other
       // screens.
       drawText("\u041d\u0430\u0437\u0430\u0434", 238, 318, 40, 16646090, this.fonts[0]);
     }
   }
   else
   {
     this.game.drawAnimation(sprite.animations[0], 120, -160);
   }
   this.game.drawAnimation(sprite.animations[2], 120, -160);
 }
 
 /**
  * Boss preview, indexed by boss - 12, so boss must be 12..19. For ids up to 18 the guardian
  * weapon's name (coloured by getRarityColor), the attack range and the magic name from
  * guardianData[weapon][12] are added; boss 19 shows only the first two lines.
  */
 public final void drawBossInfo(Image[][] image, Sprite sprite, byte boss, int weapon, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][12], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   this.game.drawAnimation(sprite.animations[4], 0, 0);
   String[][] bossTexts = {
     { "\u0411\u043e\u0441\u0441: \u0417\u043c\u0435\u044f", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 12", "\u0410\u0442\u0430\u043a\u0430: 48 - 72 " },
     { "\u0411\u043e\u0441\u0441: \u041a\u043b\u044e\u0447\u043d\u0438\u0446\u0430", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 25", "\u0410\u0442\u0430\u043a\u0430: 96 - 144 " },
     { "\u0411\u043e\u0441\u0441: \u041c\u0430\u0433", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 31", "\u0410\u0442\u0430\u043a\u0430: 160 - 240 " },
     { "\u0411\u043e\u0441\u0441: \u0414\u044f\u0434\u044f", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 37", "\u0410\u0442\u0430\u043a\u0430: 192 - 288 " },
     { "\u0411\u043e\u0441\u0441: \u041a\u043e\u0440\u043e\u043b\u0435\u0432\u0430 \u0417\u043c\u0435\u0439", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 50", "\u0410\u0442\u0430\u043a\u0430: 240 - 360" },
     { "\u0411\u043e\u0441\u0441: \u0421\u043c\u0435\u0440\u0442\u044c", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 57", "\u0410\u0442\u0430\u043a\u0430: 288 - 432 " },
     { "\u0411\u043e\u0441\u0441: \u0413\u0440\u0430\u0444", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 65", "\u0410\u0442\u0430\u043a\u0430: 240 - 360" },
     { "\u0411\u043e\u0441\u0441: \u041f\u043e\u0441\u043b\u0430\u043d\u043d\u0438\u043a \u0410\u0434\u0430", "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c: 90", "" } };
   drawOutlinedText(bossTexts[boss - 12][0], 120, 90, 17, graphics, this.fonts[0], 16646090, 0);
   setTextStyle(16646090, this.fonts[0]);
   graphics.drawString(bossTexts[boss - 12][1], 120, 114, 17);
   if ((boss >= 1) && (boss <= 18))
   {
     graphics.drawString("\u0425\u0440\u0430\u043d\u0438\u0442\u0435\u043b\u044c: ", 40, 138, 20);
     drawText(this.game.texts[1][0][1][weapon], 120, 162, 17, getRarityColor(weapon), this.fonts[0]);
     drawText(bossTexts[boss - 12][2], 120, 186, 17, 16711680, this.fonts[0]);
     drawText(new StringBuffer().append("\u041c\u0430\u0433\u0438\u044f: ").append(this.game.texts[1][0][2][this.game.guardianData[weapon][12]]).toString(), 120, 210, 17, 4044011, this.fonts[0]);
   }
 }
 
 /**
  * Centred credit lines start four line heights above mid-screen; the clip stops at y 295 so the
  * bottom strip stays clear for the mode 0 skip hint.
  */
 public final void drawCredits(int mode)
 {
   graphics.setColor(13673568);
   graphics.setFont(this.fonts[0]);
   graphics.setClip(0, 0, 240, 295);
   String[] lines = { "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c!", "\u0418\u0433\u0440\u0430 Castlevania 4 Chinese ", "\u043e\u043a\u043e\u043d\u0447\u0435\u043d\u0430! ", " ",
     "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a: Example Studio", 
     "\u041f\u0435\u0440\u0435\u0432\u043e\u0434: Example Translator, 2010"
   };
   for (int i = 0; i < lines.length; i++) {
     drawText(lines[i], 120, 160 - (this.lineHeight << 2) + this.lineHeight * i, 17, 13673568, this.fonts[0]);
   }
   if (mode == 0)
   {
     fillFrame(0, 290, 240, 30, 0);
     drawText("0 - \u043f\u0440\u043e\u043f\u0443\u0441\u0442\u0438\u0442\u044c", 120, 295, 17, 16777215, this.fonts[0]);
   }
 }
 
 /**
  * mode picks one of the two 2-line texts, so it must be 0 or 1.
  */
 public final void drawGameOver(Image[][] image, byte mode, short[][][] dIndex, short[][][][] fIndex)
 {
   fillFrame(0, 0, 240, 320, 0);
   drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   String[][] lines = { { "Game Over ", "\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?" }, { "\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c ", "\u0417\u0435\u043b\u044c\u0435 \u0424\u0435\u043d\u0438\u043a\u0441\u0430? " } };
   for (int i = 0; i < lines.length; i++) {
     drawText(lines[mode][i], 120, 122 + i * 24, 17, 16646090, this.fonts[0]);
   }
   drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Event overlay for event currentEvent. data[currentEvent][1] is the kind and data[currentEvent][2]
  * indexes the text set. vars[43] selects the current line within it, and spriteLoop 0 means the
  * opening animation is still playing. Kind 9 draws only in gameMode[0] 7, and events 0 and below
  * draw nothing.
  */
 public final void drawEvent(Sprite sprite, Sprite sprite2, short spriteLoop, short eventLoop, int currentEvent, byte[][] data, String[][][][] text, Image[][] image, short[][][] dIndex, short[][][][] fIndex)
 {
   if (currentEvent > 0)
   {
     drawText(message, -20, -30, 24, 16711680, this.fonts[0]);

     // Kind 0 plays animation 5 at the player's position, raised by 80.
     if (data[currentEvent][1] == 0)
     {
       this.game.drawAnimation(sprite.animations[5], this.game.player.x, this.game.player.y + 80);
       return;
     }

     if (data[currentEvent][1] == 8)
     {
       // Kind 8 shows a text box once spriteLoop is positive; eventLoop 0 adds animation 6 over
       // it.
       String str = text[0][0][(data[currentEvent][2])][(this.game.vars[43])];
       if (spriteLoop > 0)
       {
         drawSprites(image[27], fIndex[27][49], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         if (eventLoop == 0) {
           this.game.drawAnimation(sprite2.animations[6], 0, 0);
         }
         setTextStyle(16646090, this.fonts[0]);
         drawWrappedText(graphics, str, 16646090, 10, 172, 21, 225, this.fonts[0]);
         return;
       }
     }

     else if (data[currentEvent][1] == 9)
     {
       if (this.game.gameMode[0] == 7)
       {
         drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         // Events 128 and 129 list every line of their text set in a pop-up; event 160 shows the
         // arena entry offer, with the level range picked by arenaArea[0]; events 116..125
         // announce the weapon numbered currentEvent - 116.
         if ((currentEvent != 128) && (currentEvent != 129)) {
           if (currentEvent == 160) {
             drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
             drawSprites(image[27], fIndex[27][12], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
             drawText("\u0410\u0440\u0435\u043d\u0430", 120, 90, 17, 16646090, this.fonts[0]);
             if (this.game.arenaArea[0] == 6) {
               drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:15-30", 120, 114, 17, 16646090, this.fonts[0]);
             } else if (this.game.arenaArea[0] == 14) {
               drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:45-60", 120, 114, 17, 16646090, this.fonts[0]);
             } else if (this.game.arenaArea[0] == 19) {
               drawText("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c\u044b\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c:70-90", 120, 114, 17, 16646090, this.fonts[0]);
             }
             drawText("\u0421\u0440\u0430\u0436\u0430\u044f\u0441\u044c \u043d\u0430 \u0430\u0440\u0435\u043d\u0435 \u0432\u044b", 120, 138, 17, 16646090, this.fonts[0]);
             drawText("\u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435 5 X \u043e\u043f\u044b\u0442\u0430!", 120, 162, 17, 16646090, this.fonts[0]);
             drawText(new StringBuffer().append("\u0426\u0435\u043d\u0430: ").append(this.game.player.gold[1]).toString(), 120, 186, 17, 16646090, this.fonts[0]);
             drawText("\u0412\u043e\u0439\u0442\u0438 \u0432 \u043f\u043e\u0440\u0442\u0430\u043b?", 120, 210, 17, 16646090, this.fonts[0]);
           }
           else if ((currentEvent >= 116) && (currentEvent <= 125)) {
             drawSprites(image[27], fIndex[27][12], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
             int weapon = currentEvent - 116;
             drawText("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u043e \u043d\u043e\u0432\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435: ", 40, 90, 20, 16646090, this.fonts[0]);
             drawText(text[1][0][1][weapon], 120, 114, 17, getRarityColor(weapon), this.fonts[0]);
             drawWrappedText(graphics, new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430 ").append(this.game.weaponAttack[(this.game.vars[12])]).append(",").append(text[1][0][3][weapon]).toString(), 16646090, 40, 138, 24, 160, this.fonts[0]);
             // The total shown is three times the base attack of the weapon in vars[12].
             drawText(new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430 (\u0432\u0441\u0435\u0433\u043e): ").append(this.game.weaponAttack[(this.game.vars[12])] * 3).toString(), 40, 186, 20, 16646090, this.fonts[0]);
             drawText("\u0412\u0437\u044f\u0442\u044c \u043e\u0440\u0443\u0436\u0438\u0435 \u0432 \u0440\u0443\u043a\u0438?", 120, 210, 17, 16646090, this.fonts[0]);
           }
         }
         else {
           drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
           drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
           for (int k = 0; k < text[0][1][(data[currentEvent][2])].length; k++) {
             drawText(text[0][1][(data[currentEvent][2])][k], 120, 126 + k * 26, 17, 16646090, this.fonts[0]);
           }
         }
         drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         return;
       }
     }
     else if (((data[currentEvent][1] >= 1) && (data[currentEvent][1] <= 6)) || (data[currentEvent][1] == 16) || (data[currentEvent][1] == 15))
     {
       // Kinds 1..6 and 15 map to a dialogue table; kind 16 leaves dialogIndex at 0.
       int dialogIndex = 0;
       switch (data[currentEvent][1])
       {
       case 1:
         dialogIndex = 2;
         break;
       case 2:
         dialogIndex = 4;
         break;
       case 3:
         dialogIndex = 5;
         break;
       case 4:
         dialogIndex = 6;
         break;
       case 5:
         dialogIndex = 7;
         break;
       case 6:
         dialogIndex = 8;
         break;
       case 15:
         dialogIndex = 3;
         break;
       default:
         break;
       }
       // While spriteLoop is 0, only the speaker's entry animation is drawn.
       if (spriteLoop == 0)
       {
         this.game.drawAnimation(sprite2.animations[9], 0, 0);
         return;
       }
       drawSprites(image[27], fIndex[27][49], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       if (eventLoop == 0) {
         this.game.drawAnimation(sprite2.animations[6], 0, 0);
       }
       setTextStyle(16646090, this.fonts[0]);
       // Event 167 of kind 16 shows a hint picked by records[10] instead of a dialogue line.
       if ((data[currentEvent][1] == 16) && (currentEvent == 167))
       {
         drawWrappedText(graphics, this.game.hintTexts[(this.game.records[10])][0], 16646090, 10, 172, 21, 225, this.fonts[0]);
         return;
       }
       short portrait;
       // Column 0 of the current line is a portrait frame number stored as text; a negative value
       // means no portrait, and a non-numeric one throws NumberFormatException.
       if ((portrait = Short.parseShort(text[dialogIndex][(data[currentEvent][2])][(this.game.vars[43])][0])) >= 0) {
         drawSprites(image[31], fIndex[31][portrait], 0, 320, dIndex[31], (byte)1, 0, 0, 0, 0, 240, 320);
       }
       String[][] lines = text[dialogIndex][(data[currentEvent][2])];
       drawWrappedText(graphics, lines[(this.game.vars[43])][1], 16646090, 10, 172, 21, 225, this.fonts[0]);
     }
   }
 }
 
 /**
  * Covers the screen with color. Below alpha 255 it fills a full-screen quad through the Nokia
  * DirectGraphics API, using the ARGB value (alpha << 24) + color; alpha 128 over colour 0 gives
  * half-transparent black. color must fit in 24 bits or it adds into the alpha byte.
  */
 public static void drawBackdrop(int alpha, int color, int i3, int i4, int x, int y, Graphics g) {
   Graphics g_ = graphics;
   int[][] polygon = { { 0, 240, 240, 0 }, { 0, 0, 320, 320 } };
   DirectGraphics dg = DirectUtils.getDirectGraphics(g_);
   g_.setClip(0, 0, 240, 320);
   if (alpha < 255) { dg.fillPolygon(polygon[0], 0, polygon[1], 0, 4, ((alpha << 24) + color));
     return;
   }
   g_.setColor(color);
   g_.fillRect(0, 0, 240, 320);
 }
 
 /**
  * Input is a count of 80 ms ticks: 1000 ticks are 80000 ms, so 80 seconds, giving {0, 1, 20} as
  * hours, minutes and seconds. Counts above about 26.8 million overflow in the multiplication.
  */
 public final int[] formatTime(int inputTime)
 {
   int[] time = { 0, 0, 0 };
   int totalSeconds = inputTime * 80 / 1000;
   time[0] = (totalSeconds / 3600);
   time[1] = ((totalSeconds - time[0] * 3600) / 60);
   time[2] = (totalSeconds - time[0] * 3600 - time[1] * 60);
   return time;
 }
 
 /**
  * Adds a leading zero below 10, so 7 gives "07"; negative values also get the zero.
  */
 private static String padTwoDigits(int value)
 {
   return new StringBuffer().append(value < 10 ? "0" : "").append(value).toString();
 }
 
 /**
  * Volume screen: four outlined bars of heights 4, 8, 12 and 16 pixels, 5 pixels apart, rising
  * from a baseline under the label, with the first level bars filled. A level above 4 would fill
  * bars past the outlines.
  */
 public final void drawSettings(Image[][] image, SoundPlayer settings, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   graphics.setFont(this.fonts[0]);
   graphics.setClip(0, 0, 240, 320);
   graphics.setColor(16646090);
   int labelWidth = this.fonts[0].stringWidth("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ");
   graphics.drawString("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438: ", 120, 40, 17);
   graphics.drawString("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ", 46, 150, 20);
   
   byte level = SoundPlayer.getVolume((byte)1);
   int emptyColor = 16646090;
   int fillColor = 16646090;
   int startX = labelWidth + 46;
   graphics.setColor(emptyColor);
   int baseY = 150 + this.fonts[0].getHeight() - 3;

   for (int i = 0; i < 4; i++) {
     graphics.drawRect(startX + i * 5, baseY - (i + 1 << 2), 4, i + 1 << 2);
   }

   graphics.setColor(fillColor);
   for (int i = 0; i < level; i++) {
     graphics.fillRect(startX + i * 5, baseY - (i + 1 << 2), 4, i + 1 << 2);
   }
  graphics.setClip(0, 0, 240, 320);
  
  drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Help pages: page 0 lists the keys, page 1 wraps a block of story text 185 pixels wide, and
  * every page shows "page/pageCount" at the bottom with a navigation animation.
  */
 public final void drawHelp(Image[][] image, Sprite sprite, int page, int pageCount, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   switch (page)
   {
   case 0:
     {
       graphics.setFont(this.fonts[0]);
       graphics.setClip(0, 0, 240, 320);
       graphics.setColor(16646090);
       String[] text = { 
         "4,6 --- \u0431\u0435\u0433", "5 --- \u0430\u0442\u0430\u043a\u0430", "5,4 (5,6) --- \u0441\u0430\u043b\u044c\u0442\u043e \u043d\u0430\u0437\u0430\u0434", "2 --- \u043f\u0440\u044b\u0436\u043e\u043a", "1,3 --- \u043f\u0440\u044b\u0436\u043e\u043a", "2, 2 --- \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u043f\u0440\u044b\u0436\u043e\u043a", 
         "9 --- \u043c\u0430\u0433\u0438\u044f", "8 --- \u043f\u0440\u0438\u0441\u0435\u0441\u0442\u044c", "8, 8 --- \u0441\u043f\u0440\u044b\u0433\u043d\u0443\u0442\u044c \u0432\u043d\u0438\u0437", "0 --- \u043f\u043e\u0441\u043c\u043e\u0442\u0440\u0435\u0442\u044c \u043a\u0430\u0440\u0442\u0443" };
       for (int i = 0; i < text.length; i++) {
         // Rows are one pixel tighter than the font height, so all ten lines fit above the page
         // counter.
         graphics.drawString(text[i], 40, 40 + i * (this.lineHeight - 1), 20);
       }
       break;
     }
   case 1:
     graphics.setFont(this.fonts[0]);
     graphics.setClip(0, 0, 240, 320);
     graphics.setColor(16646090);
     drawWrappedText(graphics, "\u041d\u043e\u0432\u044b\u0435 \u0441\u0438\u043b\u044b \u0432\u043e\u0432\u043b\u0435\u0447\u0435\u043d\u044b \u0432 \u0432\u0435\u0447\u043d\u0443\u044e \u0438\u0433\u0440\u0443. \u041a\u0442\u043e \u0441\u0442\u0430\u043d\u0435\u0442 \u043d\u043e\u0432\u044b\u043c \u0433\u0440\u0430\u0444\u043e\u043c \u0432\u0430\u043c\u043f\u0438\u0440\u043e\u043c? \u0410 \u043a\u0442\u043e \u2013 \u0432\u0430\u043c\u043f\u0438\u0440\u043e\u0443\u0431\u0438\u0439\u0446\u0435\u0439? \u0410\u0440\u0438\u0441\u0442\u043e\u043a\u0440\u0430\u0442 \u041c\u043e\u0440\u0442\u0438\u0443\u0441 \u0435\u0449\u0435 \u043d\u0435 \u0437\u043d\u0430\u0435\u0442, \u0441 \u043a\u0430\u043a\u0438\u043c \u043d\u0435\u0432\u043e\u043e\u0431\u0440\u0430\u0437\u0438\u043c\u044b\u043c \u0437\u043b\u043e\u043c \u0435\u043c\u0443 \u043f\u0440\u0435\u0434\u0441\u0442\u043e\u0438\u0442 \u0441\u0442\u043e\u043b\u043a\u043d\u0443\u0442\u044c\u0441\u044f. \u041f\u043e\u043a\u0430 \u043e\u043d \u0432\u0438\u0434\u0438\u0442 \u043b\u0438\u0448\u044c \u0442\u0440\u0435\u0432\u043e\u0436\u043d\u044b\u0435 \u0441\u043d\u044b. \u041d\u043e \u0441\u0443\u0449\u0435\u0441\u0442\u0432\u043e \u0438\u0437 \u0430\u0434\u0441\u043a\u043e\u0439 \u0431\u0435\u0437\u0434\u043d\u044b \u0443\u0436\u0435 \u0441\u0434\u0435\u043b\u0430\u043b\u043e \u043f\u0435\u0440\u0432\u044b\u0439 \u0445\u043e\u0434...",
       13673568, 30, 40, this.lineHeight, 185, this.fonts[0]);
     break;
   default:
     break;
   }
   graphics.setFont(this.fonts[0]);
   graphics.setClip(0, 0, 240, 320);
   graphics.setColor(16646090);
   graphics.drawString(new StringBuffer().append(page + 1).append("/").append(pageCount).toString(), 120, 320 - this.lineHeight, 17);
   textFrame = ( ++textFrame > 3 ? 0 : textFrame);
   this.game.drawAnimation(sprite.animations[13], 0, -(320 - this.lineHeight + 2));
   drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Static closing screen: centred lines, each two pixels more than a line height apart, over the
  * menu background.
  */
 public final void drawEnding(Image[][] image, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   String[] str = { "Castlevania", "Chinese 4", 
     "\u041f\u0435\u0440\u0435\u0432\u043e\u0434: Example Translator, 2010", "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a: ", "Example Studio", "\u041e\u0441\u043e\u0431\u0430\u044f \u0431\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u043d\u043e\u0441\u0442\u044c: ", 
     "Example Helper", " ", " ", " " };

   graphics.setClip(0, 0, 240, 320);

   graphics.setFont(this.fonts[0]);

   graphics.setColor(16646090);

   for (int i = 0; i < str.length; i++) {
     graphics.drawString(str[i], 120, 40 + (this.lineHeight + 2) * i, 17);
   }
   drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Called by MIDP when the canvas becomes visible again; the game decides how to resume.
  */
 public final void showNotify()
 {
   this.game.resume();
 }
 
 /**
  * Called by MIDP when the canvas is hidden, for example by an incoming call, so the game can
  * pause.
  */
 public final void hideNotify()
 {
   this.game.pause();
 }
 
 /**
  * Maps a 0..9 grade to a colour in steps: 0, then 1-3, 4-6 and 7-9; anything else gets the normal
  * text colour. Callers pass weapon ids, weapon types and id offsets here.
  */
 public static int getRarityColor(int quality) { int color = 16646090;
   switch (quality) {
   case 0:
     color = 16777215; break;
   case 1:
   case 2:
   case 3:
     color = 6674541; break;
   case 4:
   case 5:
   case 6:
     color = 4044011; break;
   case 7:
   case 8:
   case 9:
     color = 11689977; break;
   default:
     break;
   }
   
   return color;
 }
 
 /**
  * Draws text in color2 shifted one pixel down and one pixel right, then in color1 on top, for a
  * drop-shadow effect. The previous colour is restored, but font and clip are left changed.
  */
 public static void drawOutlinedText(String text, int x, int y, int anchor, Graphics g, Font font, int color1, int color2)
 {
   int oldColor = g.getColor();
   g.setFont(font);
   g.setClip(0, 0, 240, 320);
   int[][] edges = { { 0, 1 } , { 1, 0 }, }; // Draw outline offsets

   g.setColor( color2 );
   for (int i = 0; i < edges.length; i++) {
     g.drawString(text, x + edges[i][0], y + edges[i][1], anchor);
   }
   g.setColor(color1);
   g.drawString(text, x, y, anchor);
   g.setColor(oldColor);
 }
 
 // "#n" starts a new line, "#<digit>" switches to a color from colorTable
 public static void drawWrappedText(Graphics g, String message, int defaultColor, int initX, int initY, int rowHeight, int maxRowWidth, Font font)
 {
   // Punctuation that may stay at the end of a full line instead of starting the next one; it
   // includes full-width forms as well as ASCII.
   char[] endOfSentence = { 65292, 12290, 65281, 65311, 8230, 8212, 44, 46, 33, 63 };
   int drawX = 0;
   int colors = 0;
   int lineBreaks = 0;
   int row = 0;

   // A "#" followed by a digit picks an entry from this table, so only digits 0..2 are valid.
   int[] colorTable = { defaultColor, 16711680, 5302767 };
   int j = 0;
   
   String msg2 = message;
   StringBuffer line = new StringBuffer();
   g.setColor(defaultColor);
   g.setFont(font);
   g.setClip(0, 0, 240, 320);
   
   int k;
   // First pass on a copy only counts markers, so the arrays can be sized; each loop step cuts one
   // "#x" pair out. Every "#" must be followed by one more character, or charAt fails.
   for (; (k = msg2.indexOf("#")) != -1; msg2 = new StringBuffer().append(msg2.substring(0, k)).append(msg2.substring(k + 2, msg2.length())).toString()) {
     if (msg2.charAt(k + 1) == 'n') {
       lineBreaks++;
     } else {
       colors++;
     }
   }
   int[][]   colorMarks = new int[2][colors];
   int[]         breaks = new int[lineBreaks];
   int colorC = 0;
   int breakC = 0;
   int m;
   // Second pass removes the markers from message itself and records each one's position in the
   // text that remains; positions come out in ascending order, which the colour counter j relies
   // on.
   for (; (m = message.indexOf("#")) != -1; message = new StringBuffer().append(message.substring(0, m)).append(message.substring(m + 2, message.length())).toString()) {
     if (message.charAt(m + 1) == 'n') { breaks[breakC] = m; breakC++;
    } else { colorMarks[0][colorC] = m; colorMarks[1][colorC] = Integer.parseInt(message.substring(m + 1, m + 2));
     colorC++;
     }
   }

   // Anchor 24 is TOP|RIGHT, and each segment is drawn ending at initX + drawX, the pen position
   // after its last character, so segments drawn after a colour change continue on the same row.
   // row is the row number, each rowHeight down from initY.
   char[] str = message.toCharArray();
   for (int i = 0; i < str.length; i++) {
     char ch = str[i];

     // Before switching colour, the text gathered so far is drawn in the old colour.
     if (Gfx.indexOfInt(i, colorMarks[0]) >= 0) {
       if (line.length() > 0) {
         g.drawString(line.toString(), initX + drawX, initY + row * rowHeight, 24);
         line.delete(0, line.length());
       }

       g.setColor(colorTable[colorMarks[1][j]]);
       j++;
     }

     // A line-break marker at the start of a row (drawX 0) is ignored, so it never produces an
     // empty row.
     if (Gfx.indexOfInt(i, breaks) >= 0 && drawX != 0) {
       if (line.length() > 0) {
         g.drawString(line.toString(), initX + drawX, initY + row * rowHeight, 24);
         line.delete(0, line.length());
       }
       drawX = 0;
       row++;
     }

     // Wraps once the next character would reach maxRowWidth. Listed punctuation that is not the
     // text's last character is kept at the end of the full line; any other character starts the
     // next row.
     if (drawX + font.charWidth(ch) >= maxRowWidth) {
       if ((i != str.length - 1) && (Gfx.indexOfChar(str[i], endOfSentence) >= 0))
       {
         line.append(str[i]);
         g.drawString(line.toString(), initX + drawX + font.charWidth(ch), initY + row * rowHeight, 24);
         row++;
         drawX = 0;
         
         line.delete(0, line.length());
 
       }
       else
       {
         g.drawString(line.toString(), initX + drawX, initY + row * rowHeight, 24);
         row++;
         line.delete(0, line.length());
         line.append(str[i]);
         drawX = (0 + font.charWidth(ch));
       }
     }
     else {
       line.append(ch);
       drawX += font.charWidth(ch);
       
     }
     // The last character flushes the row it was appended to, also when it started that row.
     if (i >= str.length - 1) {
       g.drawString(line.toString(), initX + drawX, initY + row * rowHeight, 24);
     }
     
   }
 }
 
 /**
  * Sets up scrolling for script screens. For script command 24, or screen state 28, text starts at
  * offset 120 and its length is charWidth times the length of the current text. For command 25 the
  * layout table gives {content lines, visible lines}, and vertical scrolling is armed only when
  * content exceeds the visible lines, with 24 pixels per line.
  */
 public final void updateHints()
 {
   if (((this.game.screenState[0] == GameState.S_SHOP) && (this.game.scriptCommands[this.game.scriptIndex] == GameState.CHARMS)) || (this.game.screenState[0] == GameState.S_ENCHANT))
   {
     this.scrollX[0] = 120;
     this.scrollX[1] = (this.charWidth * this.game.texts[1][0][7][this.game.textIndices[this.game.scripts[this.game.scriptIndex][this.game.scriptPositions[this.game.scriptIndex]][0]]].length());
   }
   if ((this.game.screenState[0] == GameState.S_SHOP) && (this.game.scriptCommands[this.game.scriptIndex] == GameState.RECORDS))
   {
     int[][] layoutLines = { { 4, 4 }, { 5, 4 }, { 44, 3 }, { 22, 3 }, { 10, 3 }, { 3, 4 }, { 4, 4 }, { 4, 4 }, { 4, 4 }, 
     { 4, 4 }, { 4, 4 } };
     // Only layouts 2, 3 and 4 (44, 22 and 10 lines against 3 visible) scroll; for layout 2
     // scrollY[1] becomes 1056.
     if (layoutLines[this.game.layoutIndices[this.game.scripts[this.game.scriptIndex][this.game.scriptPositions[this.game.scriptIndex]][0]]][0] > layoutLines[this.game.layoutIndices[this.game.scripts[this.game.scriptIndex][this.game.scriptPositions[this.game.scriptIndex]][0]]][1])
     {
       this.scrollY[0] = 30;
       this.scrollY[1] = (layoutLines[this.game.layoutIndices[this.game.scripts[this.game.scriptIndex][this.game.scriptPositions[this.game.scriptIndex]][0]]][0] * 24);
     }
   }
 }
 
 /**
  * Draws one string scrolled inside a box while keeping the caller's clip and colour. Direction 0
  * moves it across, starting at offset + width - scrollX[0]; direction 1 moves it up, starting at
  * offset + height - scrollY[0]. With offset 196, height 72 and scrollY[0] 0, the text starts at y
  * 268; other directions draw nothing.
  */
 private void drawClippedText(int direction, int x, int y, int width, int height, int offset, String str, int color)
 {
   int clipX = graphics.getClipX();
   int clipY = graphics.getClipY();
   int clipWidth = graphics.getClipWidth();
   int clipHeight = graphics.getClipHeight();
   int oldColor = graphics.getColor();
   graphics.setClip(x, y, width, height);
   graphics.setColor(color);
   if (direction == 0) {
     graphics.drawString(str, offset + width - this.scrollX[0], y, 20);
   } else if (direction == 1) {
     graphics.drawString(str, x, offset + height - this.scrollY[0], 20);
   }
   // Restores the saved clip and colour, so callers can keep drawing as if nothing changed.
   graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   graphics.setColor(oldColor);
 }
 
 /**
  * Enchant screen. Mode 0, mode 2 with result 1, and mode 3 with result 1..5 show the equipped
  * weapon with its three charm slots. Modes 1..3 otherwise show the charm list with price or
  * unlock progress. Pop-ups for mode 1 result 1, mode 2 and mode 3 are drawn on top.
  */
 public final void drawEnchant(Image[][] image, byte[][] weapons, int[] exp, byte[] charms, Sprite sprite, short[][] charmData, byte mode, 
                              byte result, byte[][] cursor, PlayerState playerState, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   // Chooses the charm-list view; the else branch shows the weapon-slot view.
   if ((mode != 0) && ((mode != 3) || (result < 1) || (result > 5)) && ((mode != 2) || (result != 1)))
   {
     if ((mode == 1) || (mode == 2) || (mode == 3))
     {
       drawSprites(image[27], fIndex[27][9], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       this.game.drawAnimation(sprite.animations[0], 0, 0);
       drawSprites(image[27], fIndex[27][21], 0, 320 - (67 + 26 * cursor[1][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       for (int i = 0; i < 3; i++)
       {
         drawSprites(image[28], fIndex[28][this.game.charmIcons[charms[(cursor[1][2] + i)]]], 25, 320 - (67 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
         if (i == cursor[1][1]) {
           drawOutlinedText(text[6][charms[(cursor[1][2] + i)]], 103, 69 + i * 26, 17, graphics, this.fonts[0], charmData[charms[(cursor[1][2] + i)]][0] == 1 ? 16646090 : 16711680, 0);
         } else {
           drawText(text[6][charms[(cursor[1][2] + i)]], 103, 69 + i * 26, 17, charmData[charms[(cursor[1][2] + i)]][0] == 1 ? 16646090 : 16711680, this.fonts[0]);
         }
         drawText(charmData[charms[(cursor[1][2] + i)]][0] == 1 ? "V" : "X", 151, 69 + i * 26, 20, 16646090, this.fonts[0]);
       }
       drawScrollBar(image, 200, 49, cursor[1][0], charms.length, dIndex, fIndex);
       drawText(text[0][charms[cursor[1][0]]], 120, 172, 17, 16646090, this.fonts[0]);
       String str = "";
       setTextStyle(16646090, this.fonts[0]);
       drawClippedText(0, 33, 198, 174, 26, 33, text[7][charms[cursor[1][0]]], 16646090);
       this.scrollX[0] += 2;
       if (this.scrollX[0] >= this.scrollX[1] + 240 - 66) {
         this.scrollX[0] = 0;
       }
       setTextStyle(16646090, this.fonts[0]);
       if (charmData[charms[cursor[1][0]]][0] == 1)
       {
         // enchantPrice receives the equipped weapon's level, the colour value from getRarityColor
         // for its id, and the charm id.
         graphics.drawString(new StringBuffer().append("\u0426\u0435\u043d\u0430: ").append(this.game.enchantPrice(this.game.player.weaponLevel, getRarityColor(this.game.player.weaponId), charms[cursor[1][0]])).toString(), 33, 224, 20);
         graphics.drawString(new StringBuffer().append("\u0423 \u0432\u0430\u0441 \u0437\u043e\u043b\u043e\u0442\u0430: ").append(this.game.player.gold[0]).toString(), 33, 250, 20);
       }
       else
       {
         graphics.setColor(65535);
         graphics.drawString(new StringBuffer().append("\u0423\u0441\u043b\u043e\u0432\u0438\u044f: ").append(text[9][charms[cursor[1][0]]]).toString(), 33, 224, 20);
         switch (charms[cursor[1][0]])
         {
         case 1:
           str = new StringBuffer().append("\u0422\u0435\u043a. \u0410\u0442\u0430\u043a\u0430: ").append(playerState.attack[1]).toString();
           break;
         case 2:
           {
             int[] time = formatTime(this.game.records[8]);
             str = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString();
             break;
           }
         case 3:
           str = new StringBuffer().append("\u0422\u0435\u043a. \u041c\u0430\u0433\u0438\u044f: ").append(playerState.mp[1]).toString();
           break;
         case 4:
         case 7:
         case 9:
         case 15:
           str = "\u041d\u0435 \u043f\u043e\u0431\u0435\u0436\u0434\u0435\u043d!";
           break;
         case 5:
           {
             int[] time = formatTime(this.game.records[7]);
             str = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString();
             break;
           }
         case 8:
           {
             int[] time = formatTime(this.game.records[6]);
             str = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString();
             break;
           }
         case 10:
         case 11:
           str = new StringBuffer().append("\u0423\u0431\u0438\u0442\u043e: ").append(this.game.killCount[0]).toString();
           break;
         case 13:
           str = new StringBuffer().append("\u0422\u0435\u043a. \u0443\u0440\u043e\u0432\u0435\u043d\u044c: ").append(playerState.level[0]).toString();
           break;
         case 14:
           {
             int[] time = formatTime(this.game.playTime[1]);
             str = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(this.game.playTime[0]).append("When ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString();
             break;
           }
         case 16:
           str = new StringBuffer().append("\u0414\u0435\u043d\u044c\u0433\u0438: ").append(playerState.gold[0]).toString();
           break;
         case 17:
           {
             int[] time = formatTime(this.game.records[5]);
             str = new StringBuffer().append("\u0422\u0435\u043a. \u0432\u0440\u0435\u043c\u044f: ").append(time[1]).append(" \u043c. ").append(time[2]).append(" \u0441. ").toString();
             break;
           }
         default:
           break;
         }
         graphics.drawString(str, 33, 250, 20);
       }
     }
   }
   else
   {
     drawSprites(image[27], fIndex[27][8], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("\u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u043e\u0440\u0443\u0436\u0438\u044f: ", 32, 70, 20, 16646090, this.fonts[0]);
     drawSprites(image[28], fIndex[28][this.game.weaponIcons[playerState.weaponId]], 24, 228, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(text[1][playerState.weaponId], 94, 96, 17, getRarityColor(playerState.weaponId), this.fonts[0]);
     // Effective attack uses the same percentage multiplier as drawItemDetail, but indexed by
     // playerState.weaponLevel instead of the weapon row's level.
     drawText(new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430: ").append(this.game.weaponAttack[playerState.weaponSlot] * this.game.levelMultiplier[playerState.weaponLevel] / 100).toString(), 158, 96, 20, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("\u0423\u0440\u043e\u0432\u0435\u043d\u044c: ").append(weapons[playerState.weaponSlot][2]).toString(), 32, 122, 20, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("\u041e\u043f\u044b\u0442: ").append(weapons[playerState.weaponSlot][2] < 4 ? new StringBuffer().append(exp[playerState.weaponSlot]).append("/").append(this.game.expToNextLevel(weapons[playerState.weaponSlot][1], weapons[playerState.weaponSlot][2])).toString() : "----").toString(), 106, 122, 20, 16646090, this.fonts[0]);
     // cursor[0][1] selects one of the three slots here, and the highlight moves 26 pixels per
     // slot.
     drawSprites(image[27], fIndex[27][21], 0, 320 - (144 + 26 * cursor[0][1]), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     for (int i = 0; i < 3; i++)
     {
       if (weapons[playerState.weaponSlot][3 + (i << 1)] == -1)
       {
         drawSprites(image[28], fIndex[28][43], 43, 320 - (144 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
         drawText("\u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u043e", 70, 146 + i * 26, 20, 16646090, this.fonts[0]);
       }
       else if (weapons[playerState.weaponSlot][3 + (i << 1)] == 0)
       {
         drawSprites(image[28], fIndex[28][43], 43, 320 - (144 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
         drawText("\u043f\u0443\u0441\u0442\u043e", 70, 146 + i * 26, 20, 16646090, this.fonts[0]);
       }
       else
       {
         drawSprites(image[28], fIndex[28][this.game.charmIcons[weapons[playerState.weaponSlot][3 + i * 2 + 1]]], 43, 320 - (144 + i * 26), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
         drawText(text[6][weapons[playerState.weaponSlot][3 + (i << 1) + 1]], 70, 146 + i * 26, 20, 16646090, this.fonts[0]);
       }
     }
     // Only a slot whose flag is 1 gets its charm's name and scrolling description.
     if (weapons[playerState.weaponSlot][3 + (cursor[0][1] << 1)] == 1)
     {
       drawText(text[0][weapons[playerState.weaponSlot][3 + 2 * cursor[0][1] + 1]], 33, 222, 20, 16646090, this.fonts[0]);
       setTextStyle(16646090, this.fonts[0]);
       drawClippedText(0, 33, 248, 174, 26, 33, text[7][weapons[playerState.weaponSlot][3 + 2 * cursor[0][1] + 1]], 16646090);
       this.scrollX[0] += 2;
       if (this.scrollX[0] >= this.scrollX[1] + 240 - 66) {
         this.scrollX[0] = 0;
       }
     }
     drawText("0 - \u0441\u043d\u044f\u0442\u044c \u0447\u0430\u0440\u044b", 120, 276, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][17], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
   // Pop-ups: mode 1 result 1 shows a notice, mode 2 asks to apply (result 0) or remove all charms
   // (result 1) and returns with its own button sprites, and mode 3 shows results 0..5.
   if ((mode == 1) && (result == 1))
   {
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("You can always go to the pre - ", 120, 126, 17, 16646090, this.fonts[0]);
     drawText("Made the division to give weapons of Enchantment ", 120, 156, 17, 16646090, this.fonts[0]);
   }
   else
   {
     if (mode == 2)
     {
       drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       if (result == 0) {
         drawSprites(image[27], fIndex[27][11], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         drawText("\u041d\u0430\u043b\u043e\u0436\u0438\u0442\u044c \u0447\u0430\u0440\u044b ", 120, 95, 17, 16646090, this.fonts[0]);
         drawText(text[6][charms[cursor[1][0]]], 120, 119, 17, 16777215, this.fonts[0]);
         drawText(text[0][charms[cursor[1][0]]], 120, 143, 17, 16777215, this.fonts[0]);
         drawText(new StringBuffer().append("\u0421\u0442\u043e\u0438\u043c\u043e\u0441\u0442\u044c: ").append(this.game.enchantPrice(this.game.player.weaponLevel, getRarityColor(playerState.weaponId), charms[cursor[1][0]])).append("? ").toString(), 120, 167, 17, 16646090, this.fonts[0]);
       } else if (result == 1) {
         drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
         drawText("\u0421\u043d\u044f\u0442\u044c \u0432\u0441\u0435 \u043d\u0430\u043b\u043e\u0436\u0435\u043d\u043d\u044b\u0435", 120, 126, 17, 16646090, this.fonts[0]);
         drawText("\u0447\u0430\u0440\u044b \u0441 \u043e\u0440\u0443\u0436\u0438\u044f?", 120, 156, 17, 16646090, this.fonts[0]);
       }
       drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       return;
     }
     // Modes other than 1..3 need no pop-up and return before the closing sprite.
     if (mode != 3) {
       return;
     }
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     if (result == 0) {
       drawText("\u0417\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u043e!", 120, 140, 17, 16646090, this.fonts[0]);
     } else if (result == 1) {
       drawText("\u041d\u0435\u0442 \u0434\u0435\u043d\u0435\u0433!", 120, 140, 17, 16646090, this.fonts[0]);
     } else if (result == 2) {
       drawText("\u0427\u0430\u0440\u044b \u0441\u043d\u044f\u0442\u044b!", 120, 140, 17, 16646090, this.fonts[0]);
     } else if (result == 3) {
       drawText("\u0423\u0436\u0435 \u0437\u0430\u0447\u0430\u0440\u043e\u0432\u0430\u043d\u043e!", 120, 140, 17, 16646090, this.fonts[0]);
     } else if (result == 4) {
       drawText("\u041d\u0435\u0434\u043e\u0441\u0442. \u0443\u0440. \u043e\u0440\u0443\u0436\u0438\u044f!", 120, 140, 17, 16646090, this.fonts[0]);
     } else if (result == 5) {
       drawText("Enchanting is not turned on! ", 120, 140, 17, 16646090, this.fonts[0]);
     }
   }
   drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
 }
 
 /**
  * Offer screen. Offers 5 and 6 show a weapon with its attack, its three charms from areaData, the
  * current weapon's attack and the numbers from smsData. Other offers list their text lines with a
  * pointer. status 1..4 then draws a pop-up on top.
  */
 public final void drawQuest(Image[][] image, int offer, int status, int messagesNeeded, String[][] text, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   if ((offer >= 5) && (offer <= 6))
   {
     drawSprites(image[28], fIndex[28][this.game.weaponIcons[this.game.vars[85]]], 25, 275, dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText(this.game.texts[1][0][1][this.game.vars[85]], 55, 48, 20, getRarityColor(this.game.vars[85]), this.fonts[0]);
     // Attack combines two percentages, the area's factor at [6] and levelMultiplier[4], hence the
     // division by 10000: 40 * 150 * 200 / 10000 = 120.
     drawText(new StringBuffer().append("\u0410\u0442\u0430\u043a\u0430: ").append(this.game.weaponStats[(this.game.vars[85])][0] * this.game.areaData[this.game.currentArea][0][1][6] * this.game.levelMultiplier[4] / 10000).toString(), 55 + this.charWidth * 5, 48, 20, 16646090, this.fonts[0]);
     drawText("\u0427\u0430\u0440\u044b: ", 25, 70, 20, 16646090, this.fonts[0]);
     for (int i = 0; i < 3; i++)
     {
       drawSprites(image[28], fIndex[28][this.game.charmIcons[this.game.areaData[this.game.currentArea][0][1][(i + 7)]]], 25 + (this.charWidth << 1) + 5, 320 - (70 + i * 22 - 3), dIndex[28], (byte)1, 0, 0, 0, 0, 240, 320);
       drawText(this.game.texts[1][0][0][this.game.areaData[this.game.currentArea][0][1][(i + 7)]], 25 + (this.charWidth << 1) + 5 + 30, 70 + i * 22, 20, 16646090, this.fonts[0]);
     }
     setTextStyle(16646090, this.fonts[0]);
     graphics.drawString(new StringBuffer().append("(\u0410\u0442\u0430\u043a\u0430 \u0432\u0430\u0448\u0435\u0433\u043e \u043e\u0440\u0443\u0436\u0438\u044f: ").append(this.game.weaponAttack[this.game.player.weaponSlot] * this.game.levelMultiplier[this.game.weaponData[this.game.player.weaponSlot][2]] / 100).toString(), 25, 136, 20);
     graphics.drawString(new StringBuffer().append("\u0412\u0441\u0435\u0433\u043e ").append(this.game.smsData[offer][2]).append(" \u044e\u0430\u043d\u044f (\u0432\u0437\u043b\u043e\u043c\u0430\u043d\u043e, \u0441\u043c\u0441 \u043d\u0435\u0442): ").toString(), 25, 158, 20);
     if (offer == 10) {
       graphics.drawString("\u042d\u0442\u043e #1\u0447\u0438\u0442#0! \u041d\u0435 \u0431\u0435\u0440\u0438\u0442\u0435 \u044d\u0442\u043e \u043e\u0440\u0443\u0436\u0438\u0435!", 25, 180, 20);
     } else {
       graphics.drawString("\u0427\u0418\u0422 \u041c\u043e\u0433\u0443\u0449\u0435\u0441\u0442\u0432\u0435\u043d\u043d\u043e\u0435 \u043e\u0440\u0443\u0436\u0438\u0435!", 25, 180, 20);
     }
     graphics.drawString(new StringBuffer().append("\u0426\u0435\u043d\u0430 ").append(this.game.smsData[offer][1]).append(" c\u043c\u0441.").toString(), 25, 202, 20);
     // The total count shown is smsData[offer][2] / smsData[offer][1], so [1] must be non-zero.
     drawText(new StringBuffer().append("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c ").append(messagesNeeded).append(" \u0441\u043c\u0441 \u0438\u0437 ").append(this.game.smsData[offer][2] / this.game.smsData[offer][1]).append(" \u0432\u0441\u0435\u0433\u043e.").toString(), 25, 224, 20, 16711680, this.fonts[0]);
   }
   else
   {
     if ((offer != 1) && (offer != 3)) {
       if ((offer == 2) || (offer == 4)) {
         drawSprites(image[27], fIndex[27][21], 0, 209, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
       }
     }
     else {
       drawSprites(image[27], fIndex[27][21], 0, 231, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     }
     setTextStyle(16646090, this.fonts[0]);
     for (int i = 0; i < text[offer].length; i++) {
       graphics.drawString(text[offer][i], 25, 48 + i * 22, 20);
     }
     drawText(new StringBuffer().append("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c ").append(messagesNeeded).append(" \u0441\u043c\u0441 \u0438\u0437 ").append(this.game.smsData[offer][2] / this.game.smsData[offer][1]).append(" \u0432\u0441\u0435\u0433\u043e.").toString(), 25, 48 + text[offer].length * 22, 20, 16711680, this.fonts[0]);
   }
   drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   // Status 1 returns with no closing sprite; 2 and 3 add one button; 4 adds both buttons for a
   // yes/no prompt.
   switch (status)
   {
   case 1:
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("\u0412\u0437\u043b\u043e\u043c...", 120, 132, 17, 16646090, this.fonts[0]);
     return;
   case 2:
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("\u041a\u0443\u043f\u043b\u0435\u043d\u043e!", 120, 132, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     return;
   case 3:
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][10], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("\u041d\u0435\u0443\u0434\u0430\u0447\u043d\u044b\u0439 \u0432\u0437\u043b\u043e\u043c!", 120, 132, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     return;
   case 4:
     drawSprites(image[27], fIndex[27][20], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][11], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawText("\u041a\u0443\u043f\u043b\u0435\u043d\u043e!", 120, 116, 17, 16646090, this.fonts[0]);
     drawText(new StringBuffer().append("\u041d\u0443\u0436\u043d\u043e \u0432\u0437\u043b\u043e\u043c\u0430\u0442\u044c ").append(messagesNeeded).append(" \u0441\u043c\u0441.").toString(), 120, 136, 17, 16711680, this.fonts[0]);
     drawText("\u041f\u043e\u0441\u043b\u0430\u0442\u044c?", 120, 156, 17, 16646090, this.fonts[0]);
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     break;
   default:
     break;
   }
 }
 
 /**
  * Mode 0 lists four names with a pointer 20 pixels per row from cursor[0][0]; mode 1 pages
  * through that entry's text, linesPerPage lines at a time.
  */
 public final void drawGuide(Image[][] image, Sprite sprite, byte mode, byte[][] cursor, String[][] text, int page, int pageCount, int linesPerPage, short[][][] dIndex, short[][][][] fIndex)
 {
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   setTextStyle(16646090, this.fonts[0]);
   if (mode == 0)
   {
     String[] bossNames = { "\u0417\u043c\u0435\u044f", "\u0421\u043c\u0435\u0440\u0442\u044c", "\u041c\u0430\u0433", "\u0413\u0440\u0430\u0444" };
     graphics.drawString("\u0421\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u0438\u043a (\u0431\u0435\u0441\u043f\u043e\u043b\u0435\u0437\u043d\u043e)", 120, 37, 17);
     graphics.drawString(" ", 120, 37 + (bossNames.length + 3) * 20, 17);
     drawSprites(image[27], fIndex[27][21], 0, 320 - (76 + cursor[0][0] * 20), dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     for (int i = 0; i < bossNames.length; i++) {
       graphics.drawString(bossNames[i], 68, 79 + i * 20, 20);
     }
     this.game.drawAnimation(sprite.animations[12], 0, 0);
     drawSprites(image[27], fIndex[27][16], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     drawSprites(image[27], fIndex[27][47], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
     return;
   }
   if (mode == 1)
   {
     for (int i = linesPerPage * page; i < (text[cursor[0][0]].length > linesPerPage * (page + 1) ? linesPerPage * (page + 1) : text[cursor[0][0]].length); i++) {
       graphics.drawString(text[cursor[0][0]][i], 30, 37 + (i - linesPerPage * page) * 19, 20);
     }
     setTextStyle(16777215, this.fonts[0]);
     graphics.drawString(new StringBuffer().append(page + 1).append("/").append(pageCount).toString(), 120, 320 - this.lineHeight, 17);
     this.game.drawAnimation(sprite.animations[13], 0, -(320 - this.lineHeight + 2));
     drawSprites(image[27], fIndex[27][48], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   }
 }
 
 /**
  * The key goes to the game both as a press event and as held state.
  */
 public final void keyPressed(int key)
 {
   this.game.keyDown(key);
   this.game.setKeyState(key, 1);
 }
 
 public final void keyReleased(int key)
 {
   // keyUp takes no key, so the release goes to the game only through setKeyState.
   this.game.keyUp();
   this.game.setKeyState(key, 0);
 }
 
 /**
  * Fills the box from (13, 26) with part 27 of sheet 27. The loops run one extra row and column so
  * the remainder is covered, and the clip trims the overflow: 40-pixel tiles give 214/40 + 1 = 6
  * columns for 215 pixels. screen (41, 43, 44, 45, 46) then picks the text and softkey labels.
  */
 public final void drawPoints(int screen, int[] values, String input, boolean success, Font font, Image[][] image, short[][][] dIndex, short[][][][] fIndex)
 {
   Image[] tiles = image[27];
   short[][] tileData = dIndex[27];
   short tileWidth = tileData[27][3];
   short tileHeight = tileData[27][4];
   graphics.setClip(13, 26, 215, 272);
   for (int row = 0; row <= 271 / tileHeight; row++) {
     for (int col = 0; col <= 214 / tileWidth; col++) {
       Gfx.drawRegion(graphics, tiles[tileData[27][0]], 13 + col * tileWidth, 26 + row * tileHeight, 20, 0, tileData[27][1], tileData[27][2], tileData[27][3], tileData[27][4]);
     }
   }
   drawSprites(image[27], fIndex[27][0], 0, 320, dIndex[27], (byte)1, 0, 0, 0, 0, 240, 320);
   graphics.setClip(0, 0, 240, 320);
   graphics.setFont(font);
   graphics.setColor(16777215);
   // Softkey labels are picked through this table, so each screen's keys array is read as {left,
   // right}; anchors 36 and 40 put them at the bottom-left and bottom-right corners.
   byte[] softKeys = { 0, 1 };
   switch (screen)
   {
   case GameState.S_POINTS:
     {
       String[] lines = { "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"",
         "QQ game points, challenge QQ hand",
         "\u042d\u0442\u043e \u043c\u0435\u043d\u044e \u043f\u043e\u043b\u0435\u0437\u043d\u043e \u043b\u0438\u0448\u044c ",
         "\u043a\u0438\u0442\u0430\u0439\u0441\u043a\u043e\u043c\u0443 \u0438\u0433\u0440\u043e\u043a\u0443!" };
       graphics.setColor(16777215);
       graphics.drawString("QQ Game Points", 120, 0, 17);
       graphics.drawString(new StringBuffer().append("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\" ").append(values[1]).append(" \u043c. ").toString(), 120, 40, 17);
       graphics.drawString(new StringBuffer().append("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"").append(values[1]).append(" \u043c. ").toString(), 120, 60, 17);
       for (int i = 0; i < lines.length; i++) {
         if (i == 0) {
           graphics.setColor(16711680);
         } else {
           graphics.setColor(16777215);
         }
         graphics.drawString(lines[i], 25, 80 + i * 20, 20);
       }
       String[] keys = { "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c", "\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443" };
       graphics.setColor(16777215);
       graphics.drawString(keys[softKeys[0]], 2, 318, 36);
       graphics.drawString(keys[softKeys[1]], 238, 318, 40);
       break;
     }
   case GameState.S_LOGIN:
     {
       String[] keys = { "Login ", "\u041e\u0442\u043c\u0435\u043d\u0430" };
       String[] lines = { "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", " " };
       for (int i = 0; i < lines.length; i++) {
         graphics.drawString(lines[i], 30, 40 + i * 20, 20);
       }
       graphics.setColor(16777215);
       graphics.drawString("QQ Hand Tour PK Taiwan", 120, 0, 17);
       graphics.drawString(keys[softKeys[0]], 2, 318, 36);
       graphics.drawString(keys[softKeys[1]], 238, 318, 40);
       break;
     }
   case GameState.S_RULES:
     {
       String[] lines = { "Points Description: ", "Degree score points to unlock: ",
         "30x points to unlock degree", "Weapons collection degrees scores: ",
         "30x weapons collection degrees", "Enchanting collection of degrees scores: ",
         "40x Enchant collection of degrees", "Sacrificing less than a time-sharing ",
         "Total 100 points. To act quickly ", "Upload points and win prizes! ",
         "Game scores and QQ plot ", "Sub-dollar ratio of 1:1 " };
       String[] keys = { "", "\u041d\u0430\u0437\u0430\u0434" };
       for (int i = 0; i < lines.length; i++) {
         graphics.drawString(lines[i], 32, 30 + i * 20 + 5, 20);
       }
       graphics.setColor(16777215);
       graphics.drawString("Redeem Rules ", 120, 0, 17);
       graphics.drawString(keys[softKeys[1]], 238, 318, 40);
       break;
     }
   case GameState.S_UPLOAD:
     {
       graphics.drawString("Upload Points ", 120, 0, 17);
       graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", 25, 48, 20);
       graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", 25, 67, 20);
       graphics.drawString("QQ Number:", 25, 95, 20);
       graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434 \u0432 \u0438\u0433\u0440\u0443\"", 120, 115, 17);
       String[] keys = { "OK ", "\u041e\u0442\u043c\u0435\u043d\u0430" };
       graphics.setColor(16777215);
       graphics.drawString(keys[softKeys[0]], 2, 318, 36);
       graphics.drawString(keys[softKeys[1]], 238, 318, 40);
       graphics.setColor(16777215);
       // Screen 45 draws input in a white field 125 pixels wide.
       graphics.fillRect(70, 87, 125, 20);
       graphics.setColor(11033387);
       graphics.drawString(input, 75, 89, 20);
       break;
     }
   case GameState.S_UPLOADED:
     {
       String[] keys = { "", "\u041d\u0430\u0437\u0430\u0434" };
       if (success) {
         String[] lines = { "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c ", "Integral uploaded! " };
         for (int i = 0; i < lines.length; i++) {
           graphics.drawString(lines[i], 120, 50 + i * 25, 17);
         }
       } else {
         graphics.drawString("Integral upload failed!", 120, 140, 17);
         graphics.drawString("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \"\u041d\u0430\u0437\u0430\u0434\"", 120, 165, 17);
       }
       graphics.setColor(16777215);
       graphics.drawString(keys[softKeys[1]], 238, 318, 40);
       break;
     }
   default:
     break;
   }
   // Every screen except 46 shows the arrow pair; arrowFrame switches between two widths every
   // four frames, so the arrows appear to pulse.
   if (screen != GameState.S_UPLOADED) {
     this.arrowFrame++;
     this.arrowFrame = this.arrowFrame < 8 ? this.arrowFrame : 0;
     String arrows;
     if (this.arrowFrame < 4) {
       arrows = "<<                                    >>";
     } else {
       arrows = "<<                                  >>";
     }
     drawOutlinedText(arrows, 116, 20, 33, graphics, font, 16777215, 0);
   }
 }
 
 /**
  * Passes url to the MIDlet's platformRequest; any exception is caught and not reported, so the
  * caller cannot tell whether the request went through.
  */
 public final void openUrl(String url)
 {
   try {
     this.midlet.platformRequest(url);
   }
   catch (Exception localException) {}
 }
 
 /**
  * Splash loop: loadTimer grows by 2 each frame, and at 90 splashIndex moves to the next of 0, 1,
  * 2 and the timer restarts. index says which image, text and highlighted icon to draw this frame.
  */
 public final void drawSplash(Image[] image, int index)
 {
   if (this.loadTimer < this.loadTimerMax)
   {
     loadTimer += 2;
   }
   else if (loadTimer >= loadTimerMax)
   {
     // Wraps 2 back to 0, so the pages cycle 0, 1, 2, 0.
     this.game.splashIndex = ((this.game.splashIndex < 2) ? this.game.splashIndex + 1 : (this.game.splashIndex >= 2) ? 0 : this.game.splashIndex);
     this.loadTimer = 0;
   }
   graphics.setColor(0);
   graphics.setClip(0, 0, 240, 320);
   graphics.fillRect(0, 0, 240, 320);
   graphics.setColor(16777215);
   graphics.setFont(this.fonts[0]);
   // Subtraction binds tighter than the shift, so (240 - width) / 2 centres the image; anchor 0
   // counts as TOP|LEFT.
   graphics.drawImage(image[index], 240 - image[index].getWidth() >> 1, 40, 0);
   switch (index)
   {
   case 0:
     {
       String[] lines = { "Castlevania Chinese 3", " ", "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0412\u044b\u0445\u043e\u0434!", " " };
       for (int i = 0; i < lines.length; i++) {
         graphics.drawString(lines[i], 120, image[0].getHeight() + 3 + 50 + i * 20, 17);
       }
       break;
     }
   case 1:
     {
       String[] lines = { "7 \u0410\u0440\u0442\u0435\u0444\u0430\u043a\u0442\u043e\u0432 \u2013 \u041b\u0443\u043a \u0411\u043e\u0433\u0430", " ", "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0412\u044b\u0445\u043e\u0434!", " " };
       for (int i = 0; i < lines.length; i++) {
         graphics.drawString(lines[i], 120, image[1].getHeight() + 3 + 50 + i * 20, 17);
       }
       break;
     }
   case 2:
     {
       String[] lines = { " ", " ", "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 \u0412\u044b\u0445\u043e\u0434!", " " };
       for (int i = 0; i < lines.length; i++) {
         graphics.drawString(lines[i], 120, image[2].getHeight() + 3 + 50 + i * 20, 17);
       }
       break;
     }
   default:
     break;
   }
   graphics.setColor(14614564);
   // The fill starts 3 pixels right of the bar image's left edge; at loadTimer 45 it is 45 * 105 /
   // 90 = 52 pixels wide.
   graphics.fillRect(246 - this.game.loadBarImage.getWidth() >> 1, 260, this.loadTimer * this.loadBarWidth / this.loadTimerMax, 7);
   graphics.drawImage(this.game.loadBarImage, 240 - this.game.loadBarImage.getWidth() >> 1, 260, 0);
   // All three icons are drawn in their [1] form first, then the current page's [0] form is drawn
   // over its slot.
   for (int i = 0; i < 3; i++) {
     graphics.drawImage(this.game.splashIcons[i][1], 60 + i * 45, 225, 0);
   }
   graphics.drawImage(this.game.splashIcons[index][0], 60 + index * 45, 225, 0);
   graphics.setFont(this.fonts[0]);
   graphics.setClip(0, 0, 240, 320);
   graphics.setColor(16777215);
   graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c \u0434\u0435\u043c\u043e ", 2, 318, 36);
   graphics.drawString("\u0412\u044b\u0445\u043e\u0434", 238, 318, 40);
   graphics.setFont(this.fonts[0]);
   graphics.setClip(0, 0, 240, 320);
   graphics.setColor(13673568);
   this.frameToggle += 1;
   if (this.frameToggle > 3) {
     this.frameToggle = 0;
   }
   // frameToggle spends two frames near the centre and two frames 5 pixels further out, so the
   // side arrows bounce.
   if (this.frameToggle < 2) { graphics.drawImage(image[3], 40, 245, 40);
                               graphics.drawImage(image[4], 215, 245, 40);
                               return;
   }
   graphics.drawImage(image[3], 35, 245, 40);
   graphics.drawImage(image[4], 220, 245, 40);
 }
}
