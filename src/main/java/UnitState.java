public class UnitState {
	/** 单位图形是否可见 */
	// <editor-fold defaultstate="collapsed" desc="VISIBLE">
	public boolean visible = false;

	// </editor-fold>

	/** 单位绑定码 */
	// <editor-fold defaultstate="collapsed" desc="GROUPCODE">
	public int groupId = 0;

	// </editor-fold>

	/** 单位Z坐标 */
	// <editor-fold defaultstate="collapsed" desc="zOrder">
	public int zOrder = 0;

	// </editor-fold>

	/** 单位类型 */
	// <editor-fold defaultstate="collapsed" desc="TYPE">
	public byte typeCode = 0;

	// </editor-fold>

	/** 单位辅助属性 */
	// <editor-fold defaultstate="collapsed" desc="ATTRIBUTES">
	public int[] sizes = {
        4,
        4
    };

	// </editor-fold>

	/** 控制动作动画 */
	// <editor-fold defaultstate="collapsed" desc="CONTROL">
	// <editor-fold defaultstate="collapsed" desc="frame_index">
	public int lastIndex = -1;
	public int timer = 0;

	// </editor-fold>

	/** 图片标识 [0] = 当前帧 */
	public short[] frameIndices = {
        0,
        0};

	// <editor-fold defaultstate="collapsed" desc="framePos">
	/** 控制frame切换 */
	public boolean dirty = false;
	public byte[] extraBytes = new byte[2];

	// </editor-fold>

	// </editor-fold>

	/** 状态机 */
	// <editor-fold defaultstate="collapsed" desc="MACHINE">
	public int counter = 0;
	/** 状态类型 */
	public byte kind = 0;
	public byte[] altCodes = {
        0,
        0};

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="UNIT">
	public boolean enabled = false;

	// </editor-fold>

	/** 单位之间关联 */
	// <editor-fold defaultstate="collapsed" desc="RELATIONS">
	public int targetIndex = -1;

	// </editor-fold>

	/** 目标点 */
	// <editor-fold defaultstate="collapsed" desc="TARGETS">
	/** [0] = x [1] = y */
	public int[] targets = new int[2];
	/** 当前位置 */
	public int posX;
	public int posY;
	public int startX;
	public int startY;

	/** 朝向 */
	public byte direction = PathFinder.FACING_RIGHT;
	/** 移动方向, 碰撞检测中方向为0时使用 */
	public short moveMode = 0;

	// </editor-fold>

	/** 单位状态 */
	// <editor-fold defaultstate="collapsed" desc="STATES">
	public short flags = 0;
	/** 留下足迹 */
	public int[][] history = null;
	/** 前一个移动方向 */
	public byte prevDir = -1;
	/** 是否左右翻转 */
	public boolean flipped = false;
	/** 等级 */
	public int rank = 0;
	public byte[] prevCodes = {
        -1,
        -1};
	/** 步数 */
	public int stepCount = 0;

	// </editor-fold>

	/**
	 * 上一帧的动画状态
	 */
	public byte state = 0;
}
