public class BaseSprite {
	public short[] spriteData;
	public byte spriteFlags;
}
