import static org.junit.Assert.*;

import org.junit.Test;

/** A new game, running through the rooms of area 0 and the rules it rests on. */
public class PlayTest extends InGame {

    @Test
    public void newGameRunsThroughTheRightDoorOfRoomZero() {
        assertEquals(GameState.S_PLAY, d.screen());
        assertEquals(0, g.currentArea);
        assertEquals(0, g.currentRoom);
        assertEquals(4, g.mapPercent[0]); // 1 of area 0's 25 rooms
        int x = g.player.posX;
        d.hold('6', 5);
        assertEquals(x + 40, g.player.posX);
        d.canvas.keyPressed('6');
        for (int i = 0; i < 60 && g.currentRoom == 0; i++) d.tick(1);
        assertEquals(1, g.currentRoom);
        assertEquals(1, g.visited[0][1]);
        assertEquals(8, g.mapPercent[0]);
    }

    @Test
    public void tilesHoldThePlayer() {
        d.tick(10);
        assertEquals(20, g.player.posY); // on the floor row (y 0..19), not falling through
        assertTrue(g.onGround);
        d.hold('4', 20);
        assertEquals(0, g.currentRoom);
        assertTrue("stopped by the left wall", g.getUnitBounds(g.player)[0] >= 20);
        int x = g.player.posX;
        d.hold('4', 3);
        assertEquals(x, g.player.posX);
    }

    @Test
    public void wideUnitsMeetWallsUnderAnyPartOfTheirWidth() {
        // room 0: walls in column 0 and, from row 6 up, column 23; a 45 px unit over three columns
        // moving right and left meets the wall under its trailing side
        assertEquals(PathFinder.CONTACT_OVERLAP, g.searchTiles(null, 10, 70, 45, 50, g.tiles, PathFinder.MOVE_RIGHT, false));
        assertEquals(PathFinder.CONTACT_OVERLAP, g.searchTiles(null, 425, 170, 45, 50, g.tiles, PathFinder.MOVE_LEFT, false));
    }

    @Test
    public void downTwiceDropsThroughAOneWayFloorButOnceOnlyCrouches() {
        d.hold('4', 5).press('2').tick(15); // jump from under the step at row 4 (x 40..119) onto it
        int y = g.player.posY;
        assertTrue(g.onGround);
        assertTrue("on the step, y " + y, y > 60);
        d.canvas.keyPressed('8');
        d.tick(3);
        assertTrue(g.crouching);
        d.canvas.keyReleased('8');
        d.tick(10);
        assertEquals(y, g.player.posY);
        d.press('8').press('8').tick(15);
        assertEquals(20, g.player.posY);
    }

    @Test
    public void everyAreaIsOneWebOfTwoWayFacingDoors() {
        for (int a = 0; a < 22; a++) {
            int[][] links = g.links[a];
            boolean[] seen = new boolean[links.length];
            int[] stack = new int[links.length];
            int top = 0;
            seen[0] = true;
            stack[top++] = 0;
            while (top > 0) {
                int r = stack[--top];
                for (int door = 0; door < links[r].length; door++) {
                    int link = links[r][door];
                    if (link < 0) continue;
                    int t = link >> 4, td = link & 15;
                    String at = "area " + a + " room " + r + " door " + door;
                    assertEquals(at, r << 4 | door, links[t][td]);
                    assertEquals(at, 12, g.roomDoors[a][r][3 * door + 2] + g.roomDoors[a][t][3 * td + 2]); // right (8) meets left (4)
                    if (!seen[t]) {
                        seen[t] = true;
                        stack[top++] = t;
                    }
                }
            }
            for (int r = 0; r < seen.length; r++) assertTrue("area " + a + " room " + r, seen[r]);
        }
    }

    @Test
    public void pauseMenuShowsMapAndHelpAndResumes() {
        d.press('0');
        assertTrue(g.minimap);
        d.press(SOFT_LEFT);
        assertEquals(GameState.S_PAUSE, d.screen());
        d.press(UP, UP, UP, '5'); // from resume up to the map
        assertEquals(GameState.S_MAP, d.screen());
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_PAUSE, d.screen());
        d.press(UP, UP, UP, '5'); // up past title and settings to help
        assertEquals(GameState.S_HELP, d.screen());
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_PAUSE, d.screen());
        d.press(SOFT_RIGHT);
        assertEquals(GameState.S_PLAY, d.screen());
    }
}
