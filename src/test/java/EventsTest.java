import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Events, save rooms, portals, the arena and music. */
public class EventsTest {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, DOWN = -2;
    private Driver d;
    private GameState g;

    @Before
    public void setUp() throws Exception {
        d = new Driver();
        g = d.game;
    }

    @After
    public void tearDown() throws Exception {
        d.close();
    }

    /** Holds 6 until cond holds (at most 200 ticks). */
    private void walkRightUntil(java.util.function.BooleanSupplier cond) {
        d.canvas.keyPressed('6');
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) d.tick(1);
        d.canvas.keyReleased('6');
    }

    @Test
    public void saveCrystalKeepsTheGameForContinue() throws Exception {
        d.newGame();
        walkRightUntil(() -> g.currentRoom == 1);
        d.settle();
        walkRightUntil(() -> g.touchedProp() != null);
        g.player.gold[0] = 1234;
        g.player.hp[0] = 10;
        g.itemCounts[13] = 3;
        g.addWeapon(4);
        g.portals[7][0] = 1;
        g.records[5] = 321;
        g.playTime[0] = 2;
        d.press('5');
        assertEquals(129, g.currentEvent);
        assertEquals(7, g.gameMode[0]); // kind 9
        assertEquals(g.player.hp[1], g.player.hp[0]);
        int x = g.player.posX, y = g.player.posY;
        int[] time = g.playTime.clone();
        d.settle().close();

        d = new Driver(false, true);
        g = d.game;
        assertTrue(g.vars[34] > 0);
        d.press('5', DOWN);
        assertEquals(2, GameState.MENU_WITH_SAVE[g.titleState[0][0]]); // Continue
        d.press('5').tick(22);
        assertEquals(GameState.S_PLAY, d.screen());
        assertEquals(0, g.gameMode[0]);
        assertEquals(0, g.currentArea);
        assertEquals(1, g.currentRoom);
        assertEquals(x, g.player.posX);
        assertEquals(y, g.player.posY);
        assertEquals(1234, g.player.gold[0]);
        assertEquals(3, g.itemCounts[13]);
        assertEquals(2, g.weaponCount);
        assertEquals(4, g.weaponData[1][1]);
        assertArrayEquals(new byte[] {1, 1, 0}, java.util.Arrays.copyOf(g.visited[0], 3));
        assertEquals(1, g.portals[7][0]);
        assertEquals(321, g.records[5]);
        assertArrayEquals(time, g.playTime);
    }

    @Test
    public void storeWritesAndReadsTheRecordAndBytesAskedFor() {
        RecordStoreHelper store = new RecordStoreHelper("records");
        store.addRecord(new byte[] {9, 1, 2}, 1, 2);
        store.addRecord(new byte[] {3}, 0, 1);
        store.setRecord(2, new byte[] {0, 0, 4, 5}, 2, 2);
        assertArrayEquals(new byte[] {1, 2}, store.getRecord(1));
        assertArrayEquals(new byte[] {4, 5}, store.getRecord(2));
        store.delete();
    }

    @Test
    public void newGameGreetsTheVillageThenItsNarrationsChain() {
        d.press('5', '5').tick(22); // a new game: the first arrival in area 0 greets first
        assertEquals(48, g.currentEvent);
        d.tick(8).press('5'); // then room 0's first visit starts narration 1
        assertEquals(1, g.currentEvent);
        assertEquals(8, g.gameMode[0]);
        d.press('5'); // the speaker is still coming in
        assertEquals(1, g.currentEvent);
        d.tick(8).press('5'); // past its line: narration 2 has the same column 3
        assertEquals(2, g.currentEvent);
        d.settle(); // ... through 11; 12 differs and waits for its room
        for (int e = 1; e <= 11; e++) assertEquals(1, g.firedEvents[e]);
        assertEquals(0, g.firedEvents[12]);
    }

    @Test
    public void firstVisitsFireTheNextRoomEventAndSaveRoomsAHint() {
        d.newGame();
        g.enterRoom(2, 30, 22);
        assertEquals(12, g.currentEvent); // kind 0: an animation that ends by itself
        d.tick(13);
        assertEquals(0, g.gameMode[0]);
        for (int e = 13; e < 70; e++) g.firedEvents[e] = 1;
        g.enterRoom(3, 30, 22);
        assertEquals(70, g.currentEvent); // the area greetings 48..69 (kind 15) are not room events
        d.settle();
        assertEquals(0, g.firedEvents[71]); // a narration with another column 3 does not follow on
        for (int e = 71; e < 116; e++) g.firedEvents[e] = 1;
        g.enterRoom(4, 30, 22);
        assertEquals(126, g.currentEvent); // nor are the kind 9 prompts 116..125
        d.settle();
        g.enterRoom(1, 30, 22);
        assertEquals(167, g.currentEvent);
        d.settle();
        assertEquals(1, g.records[10]);
        assertEquals(0, g.firedEvents[127]);
    }

    @Test
    public void arenaPortalTakesTheFeeOrPassesTheArenaBy() {
        d.newGame();
        g.travel(5);
        d.settle().press('5').settle(); // opens the closed portal (event 128)
        g.player.gold[0] = 499;
        d.press('5');
        assertEquals(160, g.currentEvent);
        assertEquals(7, g.gameMode[0]);
        assertEquals(500, g.player.gold[1]);
        d.press('5');
        assertEquals(5, g.currentArea);
        assertEquals(499, g.player.gold[0]);
        g.player.gold[0] = 700;
        d.press('5', '5');
        assertEquals(6, g.currentArea);
        assertEquals(200, g.player.gold[0]);
        d.settle().tick(5);
        assertEquals(5, g.vars[51]);
        g.travel(5);
        d.settle().press('5', SOFT_RIGHT);
        assertEquals(7, g.currentArea);
        assertEquals(200, g.player.gold[0]);
    }

    @Test
    public void portalsGreetOnArrivalAndOpenWithFiveBeforeTheyTravel() {
        d.newGame();
        g.enterRoom(g.markers[1][0][0], 30, 22);
        d.settle();
        g.player.posX = g.mapWidth - 80;
        d.tick(1);
        assertEquals(1, g.vars[97]); // area 0's portal starts open
        d.press('5');
        assertArrayEquals(new int[] {1, 49, 0}, new int[] {g.currentArea, g.currentEvent, g.vars[97]}); // area 1's greeting first; no "portal awaits" over it
        d.settle();
        assertEquals(1, g.firedEvents[167]); // then the room's own first-visit event: area 1's one room saves
        d.tick(1);
        assertArrayEquals(new int[] {0, 0}, new int[] {g.portals[1][0], g.vars[97]}); // arriving opens nothing
        d.press('5');
        assertArrayEquals(new int[] {1, 1, 128}, new int[] {g.portals[1][0], g.currentArea, g.currentEvent});
        d.settle().tick(1);
        assertEquals(1, g.vars[97]);
        d.press('5');
        assertArrayEquals(new int[] {2, 0}, new int[] {g.currentArea, g.portals[2][0]});
        assertEquals(g.markers[1][2][0], g.currentRoom);
    }

    @Test
    public void newGameOverASaveWarnsThenErasesIt() throws Exception {
        d.newGame();
        g.saveGame();
        d.press(SOFT_LEFT, DOWN, DOWN, DOWN, '5', '5'); // pause menu, to the title, New game
        assertEquals(1, g.titleMode);
        int[] px = new int[60 * 20];
        d.screen.getRGB(px, 0, 60, 160, 298, 60, 20); // left of x 220 in the bottom row of the box
        boolean label = false;
        for (int p : px) label |= (p & 0xFFFFFF) == 16646090;
        assertTrue("the right label Назад is drawn in full", label);
        d.press(SOFT_LEFT).tick(22).settle();
        assertEquals(0, g.vars[34]);
        assertNull(GameState.readStore(g.backupFileName));
        d.close();
        d = new Driver(false, true);
        assertEquals(0, d.game.vars[34]); // no Continue
    }

    @Test
    public void areasPlayTheirTune() {
        d.newGame();
        assertEquals(g.pairTable[0][0], g.musicId);
        Object first = g.music;
        assertNotEquals(Player.UNREALIZED, ((Player) first).getState()); // prefetched to play
        g.enterArea(1, 0);
        assertEquals(g.pairTable[1][0], g.musicId);
        assertNotSame(first, g.music);
        Object tune = g.music;
        g.enterArea(3, 0); // the same tune goes on
        assertEquals(g.pairTable[3][0], g.musicId);
        assertSame(tune, g.music);
    }
}
