/**
 * Detects and resolves collisions between units and a grid of 20-pixel tiles, and between two
 * units, in coordinates where y grows upward, so a box spans downward from its top y. searchTiles
 * walks probe points over a unit's box and looks up each tile's collision type through
 * tileCollisionTypes. It then either tests the tile with checkCollision and may shift the unit
 * with applyPush, or passes a slope tile to tryMove, which lifts or pushes the unit along a
 * one-pixel-per-pixel incline. checkCollision is the shared rectangle test on the corner arrays
 * from getBounds, and checkContact feeds it two unit boxes that getUnitBounds builds from the
 * per-group, per-frame outlines in unitBounds. Units are moved in place through posX and posY, and
 * unitBounds slots start empty, so they must be filled before any unit query.
 */
public class PathFinder extends ArrayUtil{
    public PathFinder() {
    }

    /** 图形槽数量 */
    private int maxTiles = 60;
    /**
     * maxTiles is declared above these arrays, so its value 60 is already set when they are sized;
     * Java runs field initializers in order, and moving it below them would give them length 0.
     * Each slot starts as an empty inner array.
     */
    public short[][][] slotTiles = new short[maxTiles][0][];
    public short[][][][] slotMasks = new short[maxTiles][0][][];
    public short[][][][] slotFlags = new short[maxTiles][0][][];
    /** 单位图片轮廓区域 */
    public short[][][] unitBounds = new short[maxTiles][0][];
    public short[][][] tileBounds = new short[maxTiles][0][];
    public short[][][] layerBounds = new short[6][][];
    /** 图块编码到碰撞类型的映射表 */
    private static byte[] tileCollisionTypes = new byte[]{
        -1,
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8
    };
    /**
     * searchTiles advances its probe by these sizes and tryMove receives tileWidth as the slope's
     * run, so with the default 20 a slope rises 20 pixels across one tile.
     */
    public int tileWidth = 20;
    public int tileHeight = 20;
    /** 地图宽度 */
    public int mapWidth;
    /** 地图高度 */
    public int mapHeight;
    public int maxScrollX = 240;
    public int maxScrollY = 260;
    public int scrollX = 0;
    public int scrollY = 0;
    public int minX = 0;
    public int minY = 0;
    public int maxX = 0;
    public int maxY = 0;
    public int pathDepth = 0;
    public int pathLimit = 0;
    public int pathCount = 0;

    /**
     * The four direction values are distinct bits, which lets applyPush test them with masks. In
     * the collision code FACING_RIGHT and FACING_LEFT also act as the upward and downward move
     * directions, as searchTiles starts their scans at the top and bottom edge respectively.
     */
    public static final int FACING_RIGHT = 1;

    public static final int FACING_LEFT = 2;

    public static final int MOVE_LEFT = 4;

    public static final int MOVE_RIGHT = 8;

    /**
     * 自动使用 单位状态中moveMode
     */
    public static final int AUTO_MODE = 0;

    /**
     * 矩形相交
     */
    public static final int CONTACT_OVERLAP = 1000;

    /**
     * 矩形相邻
     */
    public static final int CONTACT_ADJACENT = 2000;

    /**
     * 无接触
     */
    public static final int CONTACT_NONE = 3000;

    /***
     *  根据单位位置及移动方向
     *  获取前方的地形状态
     *  @param unit
     *  @param moveDir 单位移动方向 1/2/4/8: up (FACING_RIGHT), down (FACING_LEFT), MOVE_LEFT, MOVE_RIGHT
     *  @param alterPosition true 自动调整unit位置 false不调整
     *  @return 碰到的图块类型加1000, 未碰到返回3000
     */
    protected final int searchTiles(UnitState unit , int unitX , int unitY , int unitWidth , int unitHeight  , short[][] tiles , int moveDir , boolean alterPosition){
        if (GameCanvas.checkChecksum16()) {
            return 0;
        }
        /* 内层迭代次数 */
        int times = 2;
        /* 外层迭代次数 */
        int iterationWidth = 2;
        // Probing starts at the unit's top-left point (unitX, unitY), which the switch below moves
        // to the leading edge for downward and rightward moves. Any other moveDir, AUTO_MODE
        // included, keeps times 2 and iterationWidth 2, and because neither step switch moves the
        // probe in that case, the same point is checked six times.
        int iterationPosX = unitX;
        int iterationPosY = unitY;

        switch (moveDir) {
            case FACING_RIGHT:
                // times is the width in 20-pixel tiles rounded up, and the inner loop takes times
                // + 1 samples: width 30 gives times 2, sampling unitX, unitX + 20 and unitX + 30
                // after the clamp.
                times = unitWidth / 20 + (unitWidth % 20 != 0 ? 1 : 0);
                iterationPosX = unitX;
                iterationPosY = unitY;
                // The outer loop covers one row per 20 pixels of height, rounded up, so a
                // 45-pixel-tall unit is scanned in 3 rows.
                iterationWidth = unitHeight / 20 + (unitHeight % 20 != 0 ? 1 : 0);
                break;
            case FACING_LEFT:
                times = unitWidth / 20 + (unitWidth % 20 != 0 ? 1 : 0);
                iterationPosX = unitX;
                // Moving down starts the scan at the unit's bottom edge, unitY - unitHeight + 1.
                iterationPosY = unitY - unitHeight + 1;
                iterationWidth = unitHeight / 20 + (unitHeight % 20 != 0 ? 1 : 0);
                break;
            case MOVE_LEFT:
                // Sideways moves swap the roles: the inner loop walks down the leading column,
                // taking one sample per tile of height plus one, and the outer loop steps across
                // the columns.
                times = unitHeight / 20 + (unitHeight % 20 != 0 ? 1 : 0);
                iterationPosX = unitX;
                iterationPosY = unitY;
                iterationWidth = unitWidth / 20 + (unitWidth % 20 != 0 ? 1 : 0);
                break;
            case MOVE_RIGHT:
                times = unitHeight / 20 + (unitHeight % 20 != 0 ? 1 : 0);
                // Moving right starts the scan at the right edge, unitX + unitWidth - 1.
                iterationPosX = unitX + unitWidth - 1;
                iterationPosY = unitY;
                iterationWidth = unitWidth / 20 + (unitWidth % 20 != 0 ? 1 : 0);
                break;
            default:
                break;
        }

        // Probes are tested in order and the first tile that reports contact returns at once, so a
        // call pushes against at most one tile and later probes are not examined.
        for (int y = 0; y < iterationWidth; y++) {
            for (int x = 0; x <= times; x++) {
                // tileX snaps the probe point to the left edge of its 20-pixel column, e.g. 47
                // becomes 40.
                int tileX = iterationPosX - iterationPosX % 20;
                // tileY moves the probe to the top row (highest y) of its tile, e.g. 47 with
                // tileHeight 20 gives 47 + 12 = 59.
                int tileY = iterationPosY + (tileHeight - iterationPosY % 20 - 1);
                // Probes off the map are skipped and never block; since tileX and tileY are pixel
                // positions, mapWidth and mapHeight are compared as pixel sizes.
                if (tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {
                    // The tile code's upper bits, shifted right by 3, index tileCollisionTypes after
                    // adding 1, so a code of -8 maps to -1 (no collision) and 0 maps to type 0; a
                    // code outside -8..71 runs past the table.
                    byte tileType = tileCollisionTypes[(tiles[tileX / 20][tileY / 20] >> 3) + 1];
                    switch (tileType) {
                        case 0:
                            // Type 0 is a full 20 by 20 block: only a strict overlap counts, and
                            // when alterPosition is set and a unit is given, the unit is pushed
                            // out before 1000 is returned.
                            if (checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 20, moveDir) == CONTACT_OVERLAP) {
                                if (alterPosition && null != unit) {
                                    applyPush(unit, getBounds(unitX, unitY, unitWidth, unitHeight), getBounds(tileX, tileY, 20, 20), moveDir);
                                }
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 1:
                            // Types 1 and 2 are slopes: ±1000 is passed as slope, so tryMove's
                            // rise of (dx * 1000 / slope) is one pixel per pixel, ascending
                            // for 1 and descending for 2.
                            if (tryMove(unit, unitX, unitY, unitWidth, unitHeight, tileX, tileY - tileHeight + 1, 1000, 1000, tileWidth, 0, moveDir)) {
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 2:
                            // For type 2 the base point is the tile's top row, tileY, and the
                            // negative slope makes tryMove treat the surface as falling from
                            // there, whereas type 1 starts from the bottom row, tileY - tileHeight
                            // + 1.
                            if (tryMove(unit, unitX, unitY, unitWidth, unitHeight, tileX, tileY, -1000, 1000, tileWidth, 0, moveDir)) {
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 3:
                            // Type 3 only blocks downward movement and tests a thin two-pixel
                            // strip on the tile's top edge against a one-pixel slice of the unit.
                            if (moveDir == FACING_LEFT && checkCollision(unitX, unitY - unitHeight, unitWidth, 1, tileX, tileY - 20, 20, 2, moveDir) < CONTACT_NONE) {
                                if (alterPosition && null != unit) {
                                    applyPush(unit, getBounds(unitX, unitY - unitHeight, unitWidth, 1), getBounds(tileX, tileY - 20, 20, 1), moveDir);
                                }
                                // Because the type 3 and type 4 tests use < CONTACT_NONE, a unit
                                // one pixel from the strip (CONTACT_ADJACENT) also returns 1003 or
                                // 1004, unlike the block types, which need a full overlap.
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 4:
                            // Type 4 is the upward counterpart of type 3, tested against a
                            // two-pixel strip.
                            if (moveDir == FACING_RIGHT && checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 2, moveDir) < CONTACT_NONE) {
                                if (alterPosition && null != unit) {
                                    applyPush(unit, getBounds(unitX, unitY, unitWidth, unitHeight), getBounds(tileX, tileY, 20, 1), moveDir);
                                }
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 5:
                            // Type 5 stops only sideways movement; an upward or downward probe
                            // passes through it.
                            if (moveDir == MOVE_LEFT || moveDir == MOVE_RIGHT) {
                                if (checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 20, moveDir) == CONTACT_OVERLAP) {
                                    if (alterPosition && null != unit) {
                                        applyPush(unit, getBounds(unitX, unitY, unitWidth, unitHeight), getBounds(tileX, tileY, 20, 20), moveDir);
                                    }
                                    return CONTACT_OVERLAP + tileType;
                                }
                            }
                            break;
                        case 6:
                            // Types 6 and 7 block one side only: 6 stops MOVE_RIGHT and 7 stops
                            // MOVE_LEFT, so a unit can pass the other way.
                            if (moveDir == MOVE_RIGHT && checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 20, moveDir) == CONTACT_OVERLAP) {
                                if (alterPosition && null != unit) {
                                    applyPush(unit, getBounds(unitX, unitY, unitWidth, unitHeight), getBounds(tileX, tileY, 20, 20), moveDir);
                                }
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 7:
                            if (moveDir == MOVE_LEFT && checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 20, moveDir) == CONTACT_OVERLAP) {
                                if (alterPosition && null != unit) {
                                    applyPush(unit, getBounds(unitX, unitY, unitWidth, unitHeight), getBounds(tileX, tileY, 20, 20), moveDir);
                                }
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        case 8:
                            // Type 8 reports the overlap as 1008 but never calls applyPush, even
                            // with alterPosition set, so the caller must react to it.
                            if (checkCollision(unitX, unitY, unitWidth, unitHeight, tileX, tileY, 20, 20, moveDir) == CONTACT_OVERLAP) {
                                return CONTACT_OVERLAP + tileType;
                            }
                            break;
                        default:
                            break;
                    }
                }

                switch (moveDir) {
                    case FACING_RIGHT:
                    case FACING_LEFT:
                        // The step is clamped to the far edge, so the last sample lands exactly on
                        // unitX + unitWidth instead of skipping past it.
                        iterationPosX += tileWidth;
                        if (iterationPosX > unitX + unitWidth) {
                            iterationPosX = unitX + unitWidth;
                        }
                        break;
                    case MOVE_LEFT:
                    case MOVE_RIGHT:
                        // For sideways moves the probe walks down from unitY and stops at unitY -
                        // unitHeight.
                        iterationPosY -= tileHeight;
                        if (iterationPosY < unitY - unitHeight) {
                            iterationPosY = unitY - unitHeight;
                        }
                        break;
                    default:
                        break;
                }
            }

            // The outer step moves to the next row or column of the unit, away from the side the
            // scan started on.
            switch (moveDir) {
                case FACING_RIGHT:
                    iterationPosY -= tileHeight;
                    if (iterationPosY < unitY - unitHeight) {
                        iterationPosY = unitY - unitHeight;
                    }
                    // Each outer step resets the coordinate that the inner loop moved, so every
                    // row or column starts again at unitX or unitY.
                    iterationPosX = unitX;
                    break;
                case FACING_LEFT:
                    iterationPosY += tileHeight;
                    if (iterationPosY > unitY + unitHeight) {
                        iterationPosY = unitY + unitHeight;
                    }
                    iterationPosX = unitX;
                    break;
                case MOVE_LEFT:
                    iterationPosX += tileWidth;
                    if (iterationPosX > unitX + unitWidth) {
                        iterationPosX = unitX + unitWidth;
                    }
                    iterationPosY = unitY;
                    break;
                case MOVE_RIGHT:
                    iterationPosX -= tileWidth;
                    if (iterationPosX < unitX) {
                        iterationPosX = unitX;
                    }
                    iterationPosY = unitY;
                    break;
                default:
                    break;
            }
        }
        // Reached when no probe hit a blocking tile, including when every probe is off the map or
        // on a tile that maps to -1.
        return CONTACT_NONE;
    }

    /**
     * Returns a new {x, y, width, height} box built from the outline
     * unitBounds[groupId][frameIndices[0]], whose values at 0 and 2 bound x and at 1 and 3 bound
     * y, as offsets from posX and posY.
     */
    protected final int[] getUnitBounds(UnitState s) {
        int[] resultRect = new int[4];
        final int type = s.groupId;
        final int imageIndex = s.frameIndices[0];
        // When the unit does not face FACING_RIGHT, the outline is mirrored about posX: offsets -5
        // at index 0 and 7 at index 2 with posX 100 give x 95 facing right and 93 otherwise, with
        // width 12 either way.
        resultRect[0] = s.posX + (s.direction == FACING_RIGHT ? unitBounds[type][imageIndex][0] : -unitBounds[type][imageIndex][2]);
        resultRect[1] = s.posY - unitBounds[type][imageIndex][1];
        resultRect[2] = unitBounds[type][imageIndex][2] - unitBounds[type][imageIndex][0];
        resultRect[3] = unitBounds[type][imageIndex][3] - unitBounds[type][imageIndex][1];
        return resultRect;
    }

    /**
     * newRect comes from getBounds; its indices 4..7 are used here as the corner coordinates of
     * the second pair of corners. slope is 1000 per pixel of rise, and its sign picks which
     * diagonal is tested.
     */
    private boolean tryMove(UnitState unit, int unitX, int unitY, int unitWidth, int unitHeight, int baseX, int baseY, int slope, int bottomStatus, int tileSize, int altDir, int dir) {
        // A positive slope handles only FACING_LEFT and MOVE_RIGHT, and a negative one only
        // FACING_LEFT and MOVE_LEFT; any other direction, and slope 0, returns false. True means
        // the corner touched the slope, whether or not a unit was moved.
        int[] newRect = getBounds(unitX, unitY, unitWidth, unitHeight);
        // A dir of AUTO_MODE reads moveMode, so unit must not be null in that case, even
        // though later null checks suggest it may be.
        int moveFacing = dir == AUTO_MODE ? unit.moveMode : dir;
        if (slope > 0) {
            switch (moveFacing) {
                case FACING_LEFT:
                    if (newRect[4] < baseX + tileSize && newRect[4] >= baseX) {
                        // The surface height at this x is baseY + (x - baseX) * 1000 / slope;
                        // with slope 1000 and x 5 pixels into the tile, that is baseY + 5. The
                        // +2 adds a small tolerance.
                        if (newRect[5] <= baseY + 2 + (newRect[4] - baseX) * 1000 / slope) {
                            if (null != unit) {
                                // Lifts the corner to the surface plus 2: with baseX 100, baseY 41
                                // and a corner at (105, 44), the surface is 46, the test 44 <= 48
                                // passes, and posY rises by 5 - 3 + 2 = 4, putting the corner at
                                // 48.
                                unit.posY += (newRect[4] - baseX) * 1000 / slope - (newRect[5] - baseY) + 2;
                            }
                            return true;
                        }
                    } else if (containsPoint(baseX + tileSize - 1, baseY + tileSize * 1000 / slope, newRect)) {
                        if (null != unit) {
                            unit.posY += baseY + tileSize * 1000 / slope - newRect[5] + 1;
                        }
                        return true;
                    }
                    break;
                case MOVE_RIGHT:
                    // Moving right into a rising slope, the corner counts only while its y lies
                    // within the slope's height and it is right of the surface line, x >= baseX +
                    // 1 + (y - baseY); the unit is then lifted by the gap.
                    if (newRect[5] < baseY + tileSize * 1000 / slope && newRect[5] >= baseY) {
                        if (newRect[4] >= baseX + 1 + (newRect[5] - baseY) * slope / 1000) {
                            if (null != unit) {
                                unit.posY += (newRect[4] - baseX) * 1000 / slope - (newRect[5] - baseY);
                            }
                            return true;
                        }
                    } else if (containsPoint(baseX, baseY, newRect)) {
                        if (null != unit) {
                            // Otherwise, if the base point (baseX, baseY) is inside the box, the
                            // unit is pushed left so its corner lands at baseX - 1: a corner x of
                            // 103 with baseX 100 moves posX back by 4.
                            unit.posX -= newRect[4] - baseX + 1;
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else if (slope < 0) {
            switch (moveFacing) {
                case FACING_LEFT:
                    if (newRect[6] < baseX + tileSize && newRect[6] > baseX) {
                        // For a falling slope the surface height is baseY - (x - baseX) at slope
                        // -1000, measured at the corner at indices 6 and 7. The x test above is
                        // strict, so a corner exactly at baseX goes to the containsPoint branch.
                        if (newRect[7] <= baseY + 2 - (newRect[6] - baseX) * 1000 / -slope) {
                            if (null != unit) {
                                unit.posY += baseY - newRect[7] - (newRect[6] - baseX) * 1000 / -slope + 2;
                            }
                            return true;
                        }
                    } else if (containsPoint(baseX, baseY, newRect)) {
                        if (null != unit) {
                            // Here the unit is raised so its low edge, index 5, sits two pixels
                            // above baseY.
                            unit.posY += baseY - newRect[5] + 2;
                        }
                        return true;
                    }
                    break;
                case MOVE_LEFT:
                    // Moving left into a falling slope, the corner's y must lie in the band from
                    // baseY - 20 up to just below baseY, and its x must be at or left of the
                    // surface line, before the lift is applied.
                    if (newRect[7] < baseY && newRect[7] >= baseY - tileSize * 1000 / -slope) {
                        if (newRect[6] <= baseX + (baseY - newRect[7]) * -slope / 1000) {
                            if (null != unit) {
                                unit.posY += baseY - newRect[7] - (newRect[6] - baseX) * -1000 / slope;
                            }
                            return true;
                        }
                    } else if (containsPoint(baseX + tileSize - 1, baseY - tileSize * 1000 / -slope, newRect)) {
                        if (null != unit) {
                            // Otherwise the unit is pushed right so the corner lands at baseX +
                            // tileSize: a corner x of 115 with baseX 100 gives posX += 19 - 15 + 1
                            // = 5, reaching 120.
                            unit.posX += baseX + tileSize - 1 - newRect[6] + 1;
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 不考虑方向
     * 检查point是否在rect中
     */
    private static boolean containsPoint(int x, int y, int[] rect) {
        // Both ranges are inclusive, with x from rect[0] to rect[2] and y from rect[5] to rect[3],
        // matching how checkCollision reads the same arrays.
        if (x >= rect[0] && x <= rect[2] && y >= rect[5] && y <= rect[3]) {
            return true;
        }
        return false;
    }

    /***
     *  检测2个矩形的边界交集及与边界距的距离
     *  (x1,y1) -------- (x2,y1)
     *  |                     |
     *  (x1,y2) -------- (x2,y2)
     */
    protected static int checkCollision(int xA, int yA, int wA, int hA, int xB, int yB, int wB, int hB, int dir) {
        // Each bounds array is read as four (x, y) corners at index pairs 0-1, 2-3, 4-5 and 6-7,
        // with x spanning rect[0] to rect[2] and y spanning rect[5] up to rect[3]. Overlap is
        // tested before adjacency, so CONTACT_ADJACENT is returned only for boxes that do not
        // overlap.
        int[] rectA = getBounds(xA, yA, wA, hA);
        int[] rectB = getBounds(xB, yB, wB, hB);
        // A box is treated as absent only when both its width and its height are zero; a box with
        // one zero dimension is still tested as a line.
        if ((wA == 0 && hA == 0) ||
                (wB == 0 && hB == 0)) {
            return CONTACT_NONE;
        }
        // Any corner of either box inside the other, edges included, is an overlap, so boxes that
        // share an edge count as CONTACT_OVERLAP, not as adjacent.
        for (int k = 0; k < 4; k++) {
        /* 检测一个矩形的各角点是否落在另一个矩形内 */
            if (rectA[k << 1] >= rectB[0] && rectA[k << 1] <= rectB[2] && rectA[(k << 1) + 1] <= rectB[3] && rectA[(k << 1) + 1] >= rectB[5]) {
                return CONTACT_OVERLAP;
            } else if (rectB[k << 1] >= rectA[0] && rectB[k << 1] <= rectA[2] && rectB[(k << 1) + 1] <= rectA[3] && rectB[(k << 1) + 1] >= rectA[5]) {
                return CONTACT_OVERLAP;
            }
        }
        // This catches a cross in which neither box holds a corner of the other: one box lies
        // within the other's x span while reaching above its top and below its bottom.
        if (rectB[0] >= rectA[0] && rectB[2] <= rectA[2] && rectB[1] >= rectA[3] && rectB[7] <= rectA[5]) {
            return CONTACT_OVERLAP;
        } else if (rectA[0] >= rectB[0] && rectA[2] <= rectB[2] && rectA[1] >= rectB[3] && rectA[7] <= rectB[5]) {
            return CONTACT_OVERLAP;
        }

        // If the rectangles don't overlap, CONTACT_ADJACENT means they touch along the edge faced
        // by dir, exactly one pixel apart, with overlapping spans.
        switch (dir) {
            case FACING_RIGHT:
                // The four span clauses check whether either box's left or right x lies within the
                // other's span, so any shared column, even a single pixel wide, satisfies them.
                if (rectA[1] == rectB[5] - 1 && ((rectA[0] >= rectB[0] && rectA[0] <= rectB[2])
                        || (rectA[2] >= rectB[0] && rectA[2] <= rectB[2])
                        || (rectB[0] >= rectA[0] && rectB[0] <= rectA[2])
                        || (rectB[2] >= rectA[0] && rectB[2] <= rectA[2]))) {
                    return CONTACT_ADJACENT;
                }
                break;
            case FACING_LEFT:
                if (rectA[5] == rectB[1] + 1 && ((rectA[0] >= rectB[0] && rectA[0] <= rectB[2])
                        || (rectA[2] >= rectB[0] && rectA[2] <= rectB[2])
                        || (rectB[0] >= rectA[0] && rectB[0] <= rectA[2])
                        || (rectB[2] >= rectA[0] && rectB[2] <= rectA[2]))) {
                    return CONTACT_ADJACENT;
                }
                break;
            case MOVE_LEFT:
                if (rectA[0] == rectB[2] + 1 && ((rectA[1] <= rectB[1] && rectA[1] >= rectB[7]) || (rectA[7] <= rectB[1] && rectA[7] >= rectB[7]) || (rectB[1] <= rectA[1] && rectB[1] >= rectA[7]) || (rectB[7] <= rectA[1] && rectB[7] >= rectA[7]))) {
                    return CONTACT_ADJACENT;
                }
                break;
            case MOVE_RIGHT:
                if (rectA[2] == rectB[0] - 1 && ((rectB[1] <= rectA[1] && rectB[1] >= rectA[7]) || (rectB[7] <= rectA[1] && rectB[7] >= rectA[7]) || (rectA[1] <= rectB[1] && rectA[1] >= rectB[7]) || (rectA[7] <= rectB[1] && rectA[7] >= rectB[7]))) {
                    return CONTACT_ADJACENT;
                }
                break;
            default:
                break;
        }
        return CONTACT_NONE;
    }

    /**
     * 获取两个单位之间的碰撞状态
     */
    protected final int checkContact(UnitState oneUnit, UnitState otherUnit, final int horizontal, final int vertical, boolean auto) {
        // The -1 returned for a missing unit lies outside every CONTACT range, so callers that
        // test those ranges see no contact.
        if (null == oneUnit) {
            return -1;
        }
        if (null == otherUnit) {
            return -1;
        }
        int dirA = FACING_LEFT;
        int distanceType = 1;
        // unitRange holds the first unit's box at 0..3, the second unit's box at 4..7 and the
        // offset result at 8, each box in getUnitBounds' order x, y, width, height.
        int[] unitRange = new int[9];

        int[] boundsA = getUnitBounds(oneUnit);
        for (int idx = 0; idx < boundsA.length; idx++) {
            unitRange[idx] = boundsA[idx];
        }
        int[] boundsB = getUnitBounds(otherUnit);
        for (int idx = 0; idx < boundsB.length; idx++) {
            unitRange[idx + 4] = boundsB[idx];
        }
        switch (distanceType) {
            case FACING_LEFT:
                unitRange[1] -= unitRange[3];
                unitRange[3] = 0;
                break;
            default:
                break;
        }
        // The raw result is offset by groupId + 500 and then sorted by thousand-wide band, so with
        // groupId 3 an overlap gives 1503 and an adjacency gives 2503. The bands stay apart only
        // while groupId + 500 is between 0 and 999, and with dirA fixed at FACING_LEFT, adjacency
        // means the first unit sits one pixel above the second.
        unitRange[8] = checkCollision(unitRange[0], unitRange[1], unitRange[2], unitRange[3], unitRange[4], unitRange[5], unitRange[6], unitRange[7], dirA) + otherUnit.groupId + 500;
        int[] tempRect = unitRange[8] >= CONTACT_OVERLAP && unitRange[8] < CONTACT_NONE ? unitRange : null;

        if (tempRect != null) {
            if (tempRect[8] >= CONTACT_OVERLAP && tempRect[8] < CONTACT_ADJACENT) {
                return CONTACT_OVERLAP + otherUnit.groupId + 500;
            } else if (tempRect[8] >= CONTACT_ADJACENT && tempRect[8] < CONTACT_NONE) {
                return CONTACT_ADJACENT + otherUnit.groupId + 500;
            }
        }
        return CONTACT_NONE;
    }


    /**
     * 按方向位把单位推出碰撞区域
     *
     * @param unit
     * @param unitRect
     * @param tileRect
     * @param moveDir
     */
    private static void applyPush(UnitState unit, int[] unitRect, int[] tileRect, int moveDir) {
        // The bits are tested in the order up, down, left, right, and the first match wins; a
        // moveDir of AUTO_MODE matches none of them and leaves the unit untouched.
        if ((moveDir & PathFinder.FACING_RIGHT) == PathFinder.FACING_RIGHT) {
            // Moving up, the unit drops until its top sits one pixel below the tile's bottom: a
            // top of 50 against a bottom of 45 lowers posY by 6, to 44.
            unit.posY -= unitRect[1] - tileRect[5] + 1;
            return;
        }
        if ((moveDir & PathFinder.FACING_LEFT) == PathFinder.FACING_LEFT) {
            // Moving down, the unit rises until its bottom is two pixels above the tile's top: a
            // bottom of 55 under a top of 59 gains 6, to 61.
            unit.posY += tileRect[1] - unitRect[5] + 2;
            return;
        }
        if ((moveDir & PathFinder.MOVE_LEFT) == PathFinder.MOVE_LEFT) {
            // Moving left, the left edge goes one past the tile's right edge: 55 against 59 gives
            // +5, to 60.
            unit.posX += tileRect[2] - unitRect[0] + 1;
            return;
        }
        if ((moveDir & PathFinder.MOVE_RIGHT) == PathFinder.MOVE_RIGHT) {
            // Moving right, the right edge ends one short of the tile's left edge: 45 against 40
            // gives -6, to 39.
            unit.posX -= (unitRect[2] - tileRect[0]) + 1;
        }
    }

}
