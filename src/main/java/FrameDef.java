import javax.microedition.lcdui.Image;

public final class FrameDef
{
	// left, top: where the origin stands inside the image
	public int left;
	public int top;
	public int width;
	public int height;
	public int delay;
	public int subtypeMask;
	public int pointsPerPart;
	public int imageOffset;
	public int partCount;
	public int pointCount;
	public FramePart[] parts;
	public Offset[] anchors;
	public Offset[] hotspots;
	public Offset[] pivots;
	public Image image;
}
