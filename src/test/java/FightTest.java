/*
 * Drives a new game through the Driver and GameState that InGame sets up before each test, and
 * checks combat and its rewards by pressing keys, ticking and reading game fields. Foes come from
 * foe, placed on the player and added to the enemy list. charms writes charm ids into the equipped
 * weapon's bytes and must run before strike, because equip recomputes the player's stats from
 * them. strike then moves the foe 25 px to the player's right, faces it and presses 5. lair enters
 * a boss area and returns its boss, which the boss tests beat by setting its HP to 1 before
 * striking.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Killing enemies and bosses, what they leave, levels, game over and the records. */
public class FightTest extends InGame {

    /** An enemy of type 2 and rank 8 on the player. */
    private PlayerSprite foe(int hp) {
        // The foe starts at the player's own position, so it touches the player at once, as
        // touchingAnEnemyHurtsOncePerHurtTicks needs.
        PlayerSprite e = GameState.newActor(2, g.player.posX, g.player.posY, hp);
        e.rank = 8;
        g.enemies.addElement(e);
        return e;
    }

    /** Enters the lair of boss 12 + i, declines the SMS offer and reads the area's greeting. */
    private PlayerSprite lair(int i) {
        // BOSS_AREAS is indexed by i, so lair(0) yields boss 12 and lair(7) the boss whose defeat
        // shows the credits.
        int area = GameState.BOSS_AREAS[i];
        // The room passed is the last index of the area's visited array.
        g.enterArea(area, g.visited[area].length - 1);
        // SOFT_RIGHT declines the offer shown on entry, and settle runs the greeting out; the boss
        // is read only after that.
        return d.press(SOFT_RIGHT).settle().game.bosses[0];
    }

    /** Puts charms in the equipped weapon's three slots and equips it again. */
    private void charms(int a, int b, int c) {
        // Bytes 3, 5 and 7 mark the three slots filled and bytes 4, 6 and 8 hold their charm ids,
        // the layout the weapon-level test's final array also shows.
        byte[] w = g.weaponData[0];
        w[3] = w[5] = w[7] = 1;
        w[4] = (byte) a;
        w[6] = (byte) b;
        w[8] = (byte) c;
        g.equip(0);
    }

    /** Puts the foe in front of the player, who faces it, and strikes with 5. */
    private void strike(PlayerSprite e) {
        // Both posX and x are set; 25 px is within reach, and the walking test also closes to 35
        // px or less before it strikes.
        e.posX = e.x = g.player.posX + 25;
        g.player.direction = PathFinder.FACING_RIGHT;
        d.press('5');
    }

    @Test
    public void walkToRoomTwoAndKillItsEnemy() {
        // For each target room, 6 is held for up to 200 ticks until currentRoom reaches it, then
        // released and settled.
        for (int room = 1; room <= 2; room++) {
            d.canvas.keyPressed('6');
            for (int i = 0; i < 200 && g.currentRoom < room; i++) d.tick(1);
            d.canvas.keyReleased('6');
            d.settle();
        }
        assertEquals(1, g.enemies.size()); // room 2
        PlayerSprite e = (PlayerSprite) g.enemies.elementAt(0);
        int gold = g.player.gold[0];
        // Further than 35 px away it steps right for one tick, otherwise it strikes and lets the
        // blow run two ticks; 300 rounds bound the loop.
        for (int i = 0; i < 300 && g.enemies.contains(e); i++) {
            if (e.posX - g.player.posX > 35) d.hold('6', 1);
            else d.press('5').tick(2);
        }
        assertFalse(g.enemies.contains(e));
        assertEquals(1, g.killCount[0]);
        assertEquals(5 + 3 * 2, g.player.exp[0]);
        assertTrue(g.player.gold[0] >= gold + 2 + 2);
    }

    @Test
    public void blowsFollowWeaponLevelAndMagicNeedsMp() {
        // Key 9 casts: one bolt appears and MAGIC_COST comes off the 40 MP of a new game.
        d.press('9');
        assertEquals(40 - GameState.MAGIC_COST, g.player.mp[0]);
        assertEquals(1, g.bolts.size());
        g.player.mp[0] = GameState.MAGIC_COST - 1;
        // After 30 ticks the first bolt is gone, so an empty bolt list shows that the short-of-MP
        // press made none.
        d.tick(30).press('9');
        assertEquals(GameState.MAGIC_COST - 1, g.player.mp[0]);
        assertEquals(0, g.bolts.size());
        // Byte 2 is the weapon's level.
        g.weaponData[0][2] = 2;
        g.equip(0);
        PlayerSprite e = foe(1000);
        strike(e);
        // 20 * 145 / 100 = 29, plus 7 gives 36, so the foe is left with 964.
        assertEquals(1000 - (20 * 145 / 100 + 7), e.hp[0]); // weapon 0 at level 2, plus 5 + 2 * level 1
    }

    @Test
    public void boltHitsTheShortestEnemyOnThePlayersFloor() {
        PlayerSprite e = foe(1000); // type 2, 24 px tall
        e.posX = e.x = g.player.posX + 100;
        g.player.direction = PathFinder.FACING_RIGHT;
        d.press('9').tick(10);
        assertEquals(0, g.bolts.size());
        // The bolt hits and vanishes within 10 ticks; 27 * 3 / 2 = 40 in integer division, leaving
        // 960.
        assertEquals(1000 - 27 * 3 / 2, e.hp[0]);
    }

    @Test
    public void charmsAddToBlowsBoltsHealingAndExperience() {
        charms(2, 5, 11); // Атака III +100, Маг. Атака III +100, Вампиризм III 30%
        assertEquals(27 + 100, g.player.attack[1]); // the attack the charm screens show
        g.player.hp[0] = 10;
        PlayerSprite e = foe(1000);
        strike(e);
        assertEquals(1000 - 127, e.hp[0]);
        // Vampirism returns 30% of the 127 dealt, 38, so HP goes from 10 to 48.
        assertEquals(10 + 127 * 30 / 100, g.player.hp[0]);
        e.posX = e.x = g.player.posX + 40;
        d.press('9').tick(3);
        // The bolt adds the +100 magic charm to 40, dealing 140 and leaving 1000 - 127 - 140 =
        // 733.
        assertEquals(1000 - 127 - (27 * 3 / 2 + 100), e.hp[0]);
        // 30% of 140 is 42, taking HP from 48 to 90.
        assertEquals(48 + 140 * 30 / 100, g.player.hp[0]);
        // The old foe is removed so that the next one dies alone to a single blow.
        g.enemies.removeElement(e);
        charms(14, 6, 7); // Доп. Опыт III +200%
        strike(foe(1));
        // The extra-experience charm triples the 11 of one kill to 33.
        assertEquals((5 + 3 * 2) * 3, g.player.exp[0]);
    }

    @Test
    public void dropRollHoldsAfterHoursAndLuckAddsDrops() {
        g.tick = 300000; // over six hours of play: tick * 7919 passes the int range
        strike(foe(1));
        assertEquals(1, g.drops.size());
        charms(17, 6, 7); // Удача III +200%
        d.tick(3); // the blow ends
        strike(foe(1));
        // The second kill, with the luck charm, adds three drops to the first one.
        assertEquals(1 + 3, g.drops.size());
    }

    @Test
    public void touchingAnEnemyHurtsOncePerHurtTicks() {
        foe(1000);
        d.tick(1);
        // The first tick costs 8 of the 100 HP; contact hurts again only after HURT_TICKS more
        // ticks.
        assertEquals(92, g.player.hp[0]);
        d.tick(GameState.HURT_TICKS - 1);
        assertEquals(92, g.player.hp[0]);
        d.tick(1);
        assertEquals(84, g.player.hp[0]);
    }

    @Test
    public void experienceRaisesLevelUpToTheCap() {
        PlayerState p = g.player;
        // expForLevel(1) + 5 crosses one level and leaves 5 over; the new level sets max HP 110
        // and MP 45 and refills both.
        g.gainExp(GameState.expForLevel(1) + 5);
        assertArrayEquals(new int[] {2, 5, GameState.expForLevel(2), 110, 110, 45, 45},
                new int[] {p.level[0], p.exp[0], p.exp[1], p.hp[0], p.hp[1], p.mp[0], p.mp[1]});
        // level[1] is the cap: a huge gain stops at level 4, with exp[0] held at exp[1].
        p.level[1] = 4;
        g.gainExp(1000000);
        assertEquals(4, p.level[0]);
        assertEquals(p.exp[1], p.exp[0]);
    }

    @Test
    public void dropsFollowTheTablesAndGoldIsNotBagged() {
        assertEquals(10, g.dropFor(1, 72)); // type 1 always draws from dropTables[0]: roll 72 -> 75 -> its second entry
        assertEquals(3, g.dropFor(2, 0)); // type 2 under 50 draws from dropTables[3]
        assertEquals(12, g.dropFor(2, 60)); // else its own first item
        // A DROP actor of rank 10 under the player is collected on the next tick and adds 50 to
        // the starting 100 gold, with no count kept for item 10.
        PlayerSprite drop = GameState.newActor(GameState.DROP, g.player.posX, g.player.posY, 1);
        drop.rank = 10;
        g.drops.addElement(drop);
        d.tick(1);
        assertEquals(150, g.player.gold[0]);
        assertEquals(0, g.drops.size());
        assertEquals(0, g.itemCounts[10]);
        g.pickUp(12);
        assertEquals(1, g.itemCounts[12]);
    }

    @Test
    public void weaponLevelsOpenTheSecondAndThirdCharmSlot() {
        byte[] w = g.weaponData[0];
        w[3] = 1; // a charm in the first slot
        w[4] = 6;
        for (int level = 0; level < 4; level++) {
            // Feeds all but the last point the level needs and checks the level is unchanged; the
            // last point raises it and resets weaponExp, four times from 0 to 4.
            for (int i = g.expToNextLevel(w[1], level); i > 1; i--) g.gainWeaponExp();
            assertEquals(level, w[2]);
            g.gainWeaponExp();
            assertEquals(level + 1, g.player.weaponLevel);
            assertEquals(0, g.weaponExp[0]);
        }
        assertArrayEquals(new byte[] {1, 0, 4, 1, 6, 0, 0, 0, 0}, w);
    }

    @Test
    public void bossRoomShowsTheBossBarAndTheBossStaysBeaten() {
        PlayerSprite boss = lair(0);
        assertEquals(12, boss.type);
        // vars[22] goes from 0 to -1 when the boss falls, and re-entering the room afterwards
        // still brings no boss.
        assertEquals(0, g.vars[22]);
        d.tick(2); // renders drawStatus with the boss bar
        boss.hp[0] = 1;
        strike(boss);
        assertNull(g.bosses);
        assertEquals(-1, g.vars[22]);
        g.enterRoom(g.currentRoom, 120, 22);
        assertNull(g.bosses);
    }

    @Test
    public void lateBossesKeepTheBestTimeUnlockACharmAndOfferTheirWeapon() {
        int best = Integer.MAX_VALUE;
        // Three wins timed 500, 600 and THIRTY_SECONDS: records[5] keeps the smallest time so far,
        // and charm 17 stays locked until the third win.
        for (int t : new int[] {500, 600, GameState.THIRTY_SECONDS}) {
            assertEquals(0, g.charmData[17][0]);
            g.bossTimer = t;
            g.defeatBoss(16);
            assertEquals(best = Math.min(best, t), g.records[5]);
            assertEquals(7, g.gameMode[0]);
            assertEquals(116 + 7, g.currentEvent); // plantStages[16][0][0] - 18
            // SOFT_RIGHT declines the offered weapon twice; 5 takes it on the last win, adding a
            // second weapon that is equipped as id 7.
            d.press(t == GameState.THIRTY_SECONDS ? '5' : SOFT_RIGHT);
        }
        assertEquals(1, g.charmData[17][0]);
        assertEquals(2, g.weaponCount);
        assertEquals(7, g.player.weaponId); // taken and equipped
    }

    @Test
    public void gameOverRevivesWithPhoenixElseStartsAnewOrGoesToTitle() {
        // Item 8 revives: with one held, 5 on the game-over screen restores full HP and uses it
        // up.
        g.itemCounts[8] = 1;
        g.player.hp[0] = 0;
        d.tick(1).press('5');
        assertEquals(GameState.S_PLAY, d.screen());
        assertEquals(0, g.itemCounts[8]);
        assertEquals(g.player.hp[1], g.player.hp[0]);
        g.player.gold[0] = 999;
        g.player.hp[0] = 0;
        // Without item 8 and with no save, 5 starts a new game, seen as the gold back at 100
        // rather than 999.
        d.tick(1).press('5').tick(22).settle(); // no save: a new game
        assertEquals(100, g.player.gold[0]);
        g.itemCounts[8] = 1;
        g.player.hp[0] = 0;
        // SOFT_RIGHT refuses the revive, keeping item 8 and the game-over screen; a second
        // SOFT_RIGHT goes to the title.
        d.tick(1).press(SOFT_RIGHT);
        assertEquals(GameState.S_GAMEOVER, d.screen());
        assertEquals(1, g.itemCounts[8]);
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_TITLE, d.screen());
    }

    @Test
    public void bossWhoseWeaponIsOwnedOffersNothing() {
        PlayerSprite boss = lair(0);
        for (int t = 1; t < 10; t++) g.addWeapon(t); // all ten slots full, boss 12's weapon among them
        boss.hp[0] = 1;
        strike(boss);
        // With the boss's weapon already owned, the win opens no offer: gameMode and currentEvent
        // stay 0, and play resumes after two ticks.
        assertArrayEquals(new int[] {0, 0, 10}, new int[] {g.gameMode[0], g.currentEvent, g.weaponCount});
        d.tick(2);
        assertEquals(GameState.S_PLAY, d.screen());
    }

    @Test
    public void theThousandthKillUnlocksItsCharm() {
        // One kill short of thresholds[2], so this kill reaches it and unlocks charm 10 but not
        // charm 11.
        g.killCount[0] = g.thresholds[2] - 1;
        strike(foe(1));
        assertEquals(1, g.charmData[10][0]);
        assertEquals(0, g.charmData[11][0]);
    }

    @Test
    public void lastBossShowsCreditsUntilZero() {
        PlayerSprite boss = lair(7);
        boss.hp[0] = 1;
        strike(boss);
        assertEquals(GameState.S_CREDITS, d.screen());
        // After three ticks, key 0 leaves the credits for the title.
        d.tick(3).press('0');
        assertEquals(GameState.S_TITLE, d.screen());
    }

    @Test
    public void playTimeCarriesHours() {
        // playTime[1] counts ticks within the hour; one tick past HOUR - 1 carries into
        // playTime[0] and resets it to 0.
        g.playTime[1] = GameState.HOUR - 1;
        d.tick(1);
        assertArrayEquals(new int[] {1, 0}, g.playTime);
    }
}
