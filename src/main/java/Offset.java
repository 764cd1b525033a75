/**
 * An x, y pair; frames keep their anchors, hotspots and pivots as these.
 */
public final class Offset
{
	public int x;
	public int y;
}
