/*
 * Holds a label's bytes, loaded by text id or taken from a caller's array, and passes them to the
 * shared renderer with its 20.12 screen place and size shifted down by 12 to whole pixels.
 */
import javax.microedition.lcdui.Graphics;

// a text label
public final class Animation extends Sprite
{
	public byte[] text;

	public final void setAnimation(int textId)
	{
		text = BaseMidlet.loadTextData(textId);
	}

	public final void setAnimationData(byte[] data, boolean copy)
	{
		// With copy false the label shares the caller's array, so later changes to that array show
		// in the label.
		text = copy ? (byte[])data.clone() : data;
	}

	public final void paint(Graphics g)
	{
		if(text != null)
			BaseMidlet.instance.renderer.render(g, screenX >> 12, screenY >> 12, width >> 12, height >> 12, 257, text, 0, 0, -1, false, null);
	}
}
