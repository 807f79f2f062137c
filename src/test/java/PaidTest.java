/*
 * Checks SMS offers, boss info, the handbook and the points upload, each on a Driver made by
 * start, which closes any earlier one. start(true) begins fresh; start(false) restarts and keeps
 * what the game stored, so the tests use it to see what persists. The static Connection.paid flag
 * decides whether the SMS sends succeed. tearDown clears that flag, stops the stub points server
 * and restores the Points-URL property that pointsPort changed. pay answers yes to the open offer
 * and keeps sending one SMS per tick while offerStatus is 4.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** SMS offers, boss info, the handbook and the points upload. */
public class PaidTest {
    /**
     * BACKSPACE is used only to erase a typed digit on the upload screen.
     */
    static final int DOWN = -2, UP = -1, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7, BACKSPACE = -8;
    private Driver d;
    private GameState g;
    private Process server;
    private String pointsUrl;

    @After
    public void tearDown() throws Exception {
        // The flag is static and would otherwise carry into later tests.
        Connection.paid = false;
        if (server != null) server.destroy();
        // Waiting for the process to end frees its port and log file before the next test.
        if (server != null) server.waitFor();
        // setAppProperty changes the property beyond this driver, so the saved URL is put back.
        if (pointsUrl != null) EmulatorHarness.setAppProperty("Points-URL", pointsUrl);
        if (d != null) d.close();
    }

    private void start(boolean fresh) throws Exception {
        // Restarting closes the old driver first, so only one game runs at a time.
        if (d != null) d.close();
        d = new Driver(fresh, true);
        g = d.game;
    }

    /** From play: the pause menu's Bosses entry. */
    private void bosses() {
        // SOFT_LEFT opens the pause menu, two UPs move from Resume to Bosses, and 5 selects it.
        d.press(SOFT_LEFT, UP, UP, '5');
    }

    /** Yes to the offer, one SMS a tick, until bought or failed; the number of SMS sent. */
    private int pay() {
        int sms = 0;
        do {
            d.press('5').tick(1);
            sms++;
        } while (g.offerStatus == 4 && sms < 10);
        return sms;
    }

    /** From the title: wakes it and selects the entry down steps below the first. */
    private void title(int down) {
        d.press('5');
        for (int i = 0; i < down; i++) d.press(DOWN);
        d.press('5');
    }

    /** Points the game at a free port of this machine; returns the port. */
    private int pointsPort() throws Exception {
        pointsUrl = d.midlet.getAppProperty("Points-URL");
        int port;
        // Port 0 lets the system pick a free port, and the socket closes at once so that the stub
        // server, or nothing, can take it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        EmulatorHarness.setAppProperty("Points-URL", "http://127.0.0.1:" + port + "/points");
        return port;
    }

    @Test
    public void activationOfferStaysUnpaid() throws Exception {
        start(true);
        d.newGame();
        bosses();
        assertArrayEquals(new int[] {GameState.S_QUEST, 0}, new int[] {d.screen(), g.offer});
        d.press('5');
        assertEquals(1, g.offerStatus);
        d.tick(1);
        // A tick after yes, the failed send leaves offerStatus 3 and smsData[0][3] still 0.
        assertArrayEquals(new int[] {3, 0}, new int[] {g.offerStatus, g.smsData[0][3]});
        d.press('5');
        assertEquals(GameState.S_PAUSE, d.screen());
        d.press('5');
        assertEquals(GameState.S_QUEST, d.screen()); // Bosses stays locked
    }

    @Test
    public void paidActivationOpensBossInfo() throws Exception {
        Connection.paid = true;
        start(true);
        d.newGame();
        bosses();
        // Activation takes smsData[0][2] / smsData[0][1] messages.
        assertEquals(g.smsData[0][2] / g.smsData[0][1], pay());
        assertEquals(2, g.offerStatus);
        assertTrue(g.activated());
        d.press('5', '5');
        assertEquals(GameState.S_BOSSINFO, d.screen());
        assertEquals(12, g.bossInfo);
        // LEFT wraps from the first boss, 12, to the last, 19; each RIGHT below then steps on,
        // wrapping from 19 to 12.
        d.press(LEFT);
        assertEquals(19, g.bossInfo);
        for (int boss = 12; boss <= 19; boss++) {
            d.press(RIGHT); // each painted by drawBossInfo with its guardian weapon
            assertEquals(boss, g.bossInfo);
        }
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_PAUSE, d.screen());
    }

    @Test
    public void handbookOpensAnEntryAndGoesBack() throws Exception {
        start(true);
        title(4); // new game, settings, help, about, handbook
        assertEquals(GameState.S_GUIDE, d.screen());
        assertEquals(-1, g.guidePage);
        d.press(DOWN, '5');
        // DOWN then 5 opens entry 1 at page 0 of its single page.
        assertArrayEquals(new int[] {1, 0, 1}, new int[] {g.cursor[0][0], g.guidePage, g.guidePages()});
        d.press(RIGHT);
        assertEquals(0, g.guidePage); // one page: wraps
        d.press(SOFT_RIGHT);
        assertEquals(-1, g.guidePage);
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_TITLE, d.screen());
    }

    @Test
    public void uploadReachesThePointsServer() throws Exception {
        start(true);
        int port = pointsPort();
        Path log = Files.createTempFile("points", ".log");
        server = new ProcessBuilder("python3", "stubs/points-server.py", "" + port, log.toString())
                .redirectErrorStream(true).start();
        // Reading the banner line waits until the stub server is listening before the upload
        // starts.
        String banner = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("points server: " + banner, banner != null && banner.startsWith("points server listening"));
        title(5);
        assertEquals(GameState.S_POINTS, d.screen());
        d.press(SOFT_LEFT, SOFT_LEFT);
        assertEquals(GameState.S_UPLOAD, d.screen()); // by the login screen
        // BACKSPACE erases the 4, leaving 123.
        d.press('1', '2', '3', '4', BACKSPACE);
        assertEquals("123", g.qqNumber);
        d.press(SOFT_LEFT);
        assertEquals(GameState.S_UPLOADED, d.screen());
        assertTrue(g.uploaded);
        // The server logs the typed number and the first point value on one line.
        assertEquals("123 " + g.pointValues[0], Files.readAllLines(log).get(0));
        Files.delete(log);
    }

    @Test
    public void uploadNeedsANumberAndAServer() throws Exception {
        start(true);
        pointsPort(); // nothing listens there
        title(5);
        d.press(SOFT_LEFT, SOFT_LEFT, SOFT_LEFT);
        assertEquals(GameState.S_UPLOAD, d.screen()); // no number typed: OK does nothing
        // With a number typed, OK reaches the result screen even though the upload fails with
        // nothing listening.
        d.press('7', SOFT_LEFT);
        assertEquals(GameState.S_UPLOADED, d.screen());
        assertFalse(g.uploaded);
    }

    @Test
    public void paidWeaponOfferGrantsAndTheNextNeedsAllItsSms() throws Exception {
        Connection.paid = true;
        start(true);
        d.newGame();
        // Offer 5 needs smsData[5][2] / smsData[5][1] messages.
        int all = g.smsData[5][2] / g.smsData[5][1];
        g.vars[85] = 5;
        g.openOffer(5);
        assertEquals(all, pay());
        byte[] w = g.weaponData[1], charms = g.areaData[0][0][1];
        assertArrayEquals(new int[] {2, 2}, new int[] {g.offerStatus, g.weaponCount});
        // The granted weapon has byte 1 equal to the 5 put in vars[85], level 4, and its three
        // charms taken from bytes 7 to 9 of areaData[0][0][1].
        assertArrayEquals(new byte[] {1, 5, 4, 1, charms[7], 1, charms[8], 1, charms[9]}, w);
        d.press('5');
        g.vars[85] = 6;
        g.openOffer(5);
        assertEquals(all, pay());
        // The second offer again needs every SMS, and smsData[5][3] is back to 0 after the grant,
        // which the restart shows is kept.
        assertArrayEquals(new int[] {2, 3, 0}, new int[] {g.offerStatus, g.weaponCount, g.smsData[5][3]});
        start(false);
        assertEquals(0, g.smsData[5][3]);
    }

    @Test
    public void pointsAfterARestartComeFromTheSave() throws Exception {
        start(true);
        d.newGame();
        g.mapPercent[3] = 50;
        g.playTime[0] = 1;
        g.playTime[1] = 750 * 5;
        // Points are computed before the save, and the restarted game must show the same value
        // read back from it.
        int points = g.points();
        g.saveGame();
        start(false);
        title(6); // with a save, Points is the seventh entry
        assertEquals(GameState.S_POINTS, d.screen());
        assertArrayEquals(new int[] {points, 65}, g.pointValues);
    }

    @Test
    public void paymentsPersistOnlyWhenPaid() throws Exception {
        start(true);
        d.newGame();
        bosses();
        pay();
        start(false);
        // An unpaid attempt leaves nothing stored, while a paid activation survives the restart.
        assertEquals(0, g.smsData[0][3]);
        Connection.paid = true;
        d.newGame();
        bosses();
        pay();
        start(false);
        assertTrue(g.activated());
    }

    @Test
    public void paidWeaponOfferForAnOwnedWeaponTakesNoNewSlot() throws Exception {
        start(true);
        d.newGame();
        for (int t = 1; t < 10; t++) g.addWeapon(t);
        Connection.paid = true;
        g.vars[85] = 5;
        g.openOffer(5);
        pay();
        // All ten slots are full, so the weapon count stays 10 and the grant adds item 18 + 5 to
        // the bag instead.
        assertEquals(10, g.weaponCount);
        assertEquals(1, g.itemCounts[18 + 5]);
    }
}
