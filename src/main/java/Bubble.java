/*
 * Draws one frame of a sprite sheet at its screen place, mirrored when flipped. The sheet is
 * fetched from frameId on the first setAnimation or paint and then kept, so later skin values have
 * no effect.
 */
import javax.microedition.lcdui.Graphics;

// a small picture from a sprite sheet: frameId is the sheet it draws
public final class Bubble extends Sprite
{
	public int frame;
	public boolean flipped;
	public int depth;
	private SpriteSheet sheet;

	public final void setAnimation(int frame, int skin, boolean flipped)
	{
		if(sheet == null)
			sheet = SpriteSheet.acquire(frameId, skin, false, (short)0);

		this.frame = frame;
		this.flipped = flipped;
	}

	public final void setScreenPosition(int x, int y)
	{
		screenX = x;
		screenY = y;
	}

	public final void setDepth(int depth)
	{
		this.depth = depth;
	}

	public final void paint(Graphics g)
	{
		if(sheet == null)
			setAnimation(frame, 0, flipped);

		// Frame numbers past the sheet's count draw nothing.
		if(frame < sheet.frameCount)
			SpriteRenderer.drawFrame(g, sheet.frames[frame], screenX, screenY, flipped);
	}
}
