/**
 * Plain data for one part of a frame: its id, flag bits, an origin and points.
 */
public final class FramePart
{
	public int id;
	public int flags;
	public Offset origin;
	public Offset[] points;
}
