import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The merchant's screens, the pocket shop and the rules they rest on. */
public class ShopTest extends InGame {

    /** Walks right to the merchant, opens the shop with 5 and steps with 6 to screen index. */
    private void shop(int index) {
        for (int i = 0; i < 20 && g.touchedProp() == null; i++) d.hold('6', 1);
        d.press('5');
        assertEquals(GameState.S_SHOP, d.screen());
        for (int i = 0; i < index; i++) d.press('6');
    }

    private void down(int n) {
        for (int i = 0; i < n; i++) d.press(DOWN);
    }

    @Test
    public void bagPotionHealsOnlyBelowFullHealth() {
        g.itemCounts[13] = 2;
        g.player.hp[0] = 10;
        shop(0);
        d.press(DOWN, '5', '5'); // potion 13, use, yes
        assertArrayEquals(new int[] {0, 100, 1}, new int[] {g.useResult, g.player.hp[0], g.itemCounts[13]});
        d.press('5', '5', '5'); // at full health: refused, nothing spent
        assertArrayEquals(new int[] {1, 1}, new int[] {g.useResult, g.itemCounts[13]});
    }

    @Test
    public void buyPotionsByCountThenSellOneBack() {
        g.player.gold[0] = 1000;
        shop(1);
        down(5); // STOCK[5] is potion 13
        d.press('5', UP, UP, '5', '5'); // count 3, confirm
        assertArrayEquals(new int[] {0, 1000 - 3 * g.itemPrice(13, 1), 3}, new int[] {g.shopResult, g.player.gold[0], g.itemCounts[13]});
        d.press('5', '6', '5', '5', '5'); // on to selling: 13 is first, count 1
        assertArrayEquals(new int[] {1000 - 240 + g.sellPrice(0, (byte) 13, 1), 2}, new int[] {g.player.gold[0], g.itemCounts[13]});
    }

    @Test
    public void weaponsScreenEquips() {
        g.addWeapon(4);
        shop(3);
        d.press('5');
        assertEquals(1, g.shopResult); // slot 0 is already equipped
        d.press('5', DOWN, '5');
        assertArrayEquals(new int[] {0, 1, 4}, new int[] {g.shopResult, g.player.weaponSlot, g.player.weaponId});
    }

    @Test
    public void enchantSlotZeroThenZeroRemovesCharms() {
        g.player.gold[0] = 5000;
        shop(4);
        assertEquals(GameState.S_ENCHANT, d.screen());
        int price = g.enchantPrice(g.player.weaponLevel, MainCanvas.getRarityColor(g.player.weaponId), 0);
        d.press('5', '5', '5'); // slot 0, charm 0 (Атака I, owned from the start), yes
        byte[] w = g.weaponData[g.player.weaponSlot];
        assertArrayEquals(new int[] {0, 5000 - price, 1, 0, 27 + 30}, new int[] {g.shopResult, g.player.gold[0], w[3], w[4], g.player.attack[1]});
        d.press('5', '0', '5');
        assertArrayEquals(new int[] {2, 0, 27}, new int[] {g.shopResult, w[3], g.player.attack[1]});
    }

    @Test
    public void recordsPagesTurnAndArmTheScroll() throws Exception {
        Field f = MainCanvas.class.getDeclaredField("scrollY");
        f.setAccessible(true);
        shop(0);
        d.press('4'); // back from the bag wraps to the records
        assertEquals(GameState.RECORDS, GameState.SHOP_SCREENS[g.shopIndex]);
        int[] lines = {0, 5, 44, 22, 10}; // pages 1..4 have more lines than their box
        for (int page = 1; page < g.recordPages.length; page++) {
            d.press(DOWN); // updateHints, then one paint
            assertEquals(page, g.recordPages[g.cursor[0][0]]);
            int[] scroll = (int[]) f.get(d.canvas);
            if (page < lines.length) assertArrayEquals(new int[] {32, lines[page] * 24}, scroll);
        }
    }

    @Test
    public void weaponsSellForMoreWithTheirLevel() {
        g.addWeapon(2); // slot 1, price 900: kind 1 takes the slot
        assertEquals(450, g.sellPrice(1, (byte) 1, 1));
        g.weaponData[1][2] = 2;
        assertEquals(900, g.sellPrice(1, (byte) 1, 1));
    }

    @Test
    public void buyChecksGoldMaximumsAndOneOffs() {
        g.player.gold[0] = 10;
        assertEquals(1, g.buy(13, 1));
        assertEquals(10, g.player.gold[0]);
        g.player.gold[0] = 100000;
        g.itemCounts[12] = 98;
        assertEquals(2, g.buy(12, 2));
        assertEquals(0, g.buy(12, 1));
        int level = g.player.level[1];
        assertEquals(3, g.buy(1, 1)); // the potion bag
        assertEquals(3, g.buy(2, 1)); // the level book
        assertEquals(level + 20, g.player.level[1]);
        assertEquals(0, g.buy(12, 900));
        assertEquals(2, g.buy(12, 1));
        assertEquals(4, g.buy(1, 1));
        assertEquals(4, g.buy(18, 1)); // weapon 0, owned from the start
    }

    @Test
    public void buyPromptsLeadToTheirOffers() {
        g.player.gold[0] = 1000;
        g.itemCounts[12] = 99;
        shop(1);
        down(4); // STOCK[4] is potion 12
        d.press('5', '5', '5');
        assertEquals(2, g.shopResult);
        d.press('5'); // no potion bag: it is offered
        assertEquals(1, g.shopResult);
        d.press('5');
        assertArrayEquals(new int[] {GameState.S_QUEST, 1}, new int[] {d.screen(), g.offer});
        d.press(SOFT_RIGHT); // back in the shop; at the level cap buying offers more levels
        g.player.level[0] = g.player.level[1];
        d.press('4', '6', '5');
        assertArrayEquals(new int[] {GameState.S_QUEST, 2}, new int[] {d.screen(), g.offer});
    }

    @Test
    public void equippedWeaponIsNotSoldButAnotherIs() {
        g.addWeapon(3);
        g.equip(1);
        shop(2);
        d.press(DOWN, '5');
        assertArrayEquals(new int[] {1, 2}, new int[] {g.shopResult, g.weaponCount});
        int gold = g.player.gold[0] + g.sellPrice(1, (byte) 0, 1);
        d.press('5', UP, '5', '5');
        assertArrayEquals(new int[] {gold, 1, 0, 3, 0},
                new int[] {g.player.gold[0], g.weaponCount, g.player.weaponSlot, g.weaponData[0][1], g.itemCounts[18]});
    }

    @Test
    public void enchantRefusals() {
        shop(4);
        d.press(DOWN, '5'); // slot 1 is locked
        assertEquals(4, g.shopResult);
        d.press('5', UP, '5', '5', '5'); // slot 0, charm 0 with 100 gold
        assertEquals(1, g.shopResult);
        g.player.gold[0] = 5000;
        d.press('5', '5', '5', '5');
        assertEquals(0, g.shopResult);
        d.press('5', '5', '5', '5'); // the same charm again
        assertEquals(3, g.shopResult);
        g.itemCounts[0] = 1;
        d.press('5', SOFT_RIGHT, SOFT_LEFT, UP, '5', '6', '6', '6', '6'); // the pocket shop's enchanting
        assertEquals(GameState.S_ENCHANT, d.screen());
        int gold = g.player.gold[0];
        d.press('0', '5', '5', '5', '5', '5'); // remove all, then enchant again
        assertArrayEquals(new int[] {5, gold}, new int[] {g.shopResult, g.player.gold[0]});
    }

    @Test
    public void returnScrollTakesThePlayerToTheVillage() {
        g.itemCounts[0] = 1;
        g.itemCounts[17] = 1;
        g.enterArea(1, 0);
        d.settle().press(SOFT_LEFT, UP, '5'); // the pocket shop's bag: 0, then 12..17
        down(6);
        d.press('5', '5');
        assertArrayEquals(new int[] {GameState.S_PLAY, 0, 0, 0}, new int[] {d.screen(), g.currentArea, g.currentRoom, g.itemCounts[17]});
    }

    @Test
    public void pocketShopOpensOnlyWithItemZero() {
        d.press(SOFT_LEFT, UP, '5');
        assertEquals(GameState.S_PAUSE, d.screen());
        g.itemCounts[0] = 1;
        d.press('5');
        assertArrayEquals(new int[] {GameState.S_SHOP, 0}, new int[] {d.screen(), g.shopIndex});
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_PAUSE, d.screen());
    }
}
