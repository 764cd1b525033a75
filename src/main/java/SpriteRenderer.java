import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SpriteRenderer
{
	public int lineHeight;
	private Font font;

	public SpriteRenderer()
	{
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
	}

	// Word-wraps text from start (to end, -1 = the whole text) into the box (pixels) and draws it
	// in colour unless measureOnly (g may be null then). Flag 0x100 breaks lines at spaces.
	// Returns the offset after the last character that fitted.
	public final int render(Graphics g, int x, int y, int w, int h, int flags, byte[] text, int start, int color, int end, boolean measureOnly, Font face)
	{
		Font f = face != null ? face : font;
		int pos = start;
		int lineY = y;

		if(end < 0)
			end = text.length;

		// only whole lines that fit in h are drawn; the offset returned is where the next page
		// starts.
		while(pos < end && lineY + lineHeight <= y + h)
		{
			int lineEnd = pos;
			int space = -1;
			int lineWidth = 0;

			while(lineEnd < end && text[lineEnd] != '\n')
			{
				lineWidth += f.charWidth((char)(text[lineEnd] & 0xFF));

				// at least one character goes on each line, even one wider than w, so the loop
				// always moves on.
				if(lineWidth > w && lineEnd > pos)
					break;

				if(text[lineEnd] == ' ')
					space = lineEnd;

				lineEnd++;
			}

			int next = lineEnd;

			if(lineEnd < end && text[lineEnd] == '\n')
				next++;
			else if(lineEnd < end && space > pos && (flags & 0x100) != 0)
			{
				// the space itself is not drawn; without the flag a word is cut where the width
				// ran out.
				lineEnd = space;
				next = space + 1;
			}

			if(!measureOnly)
			{
				g.setColor(color);
				g.setFont(f);
				g.drawString(new String(text, pos, lineEnd - pos), x, lineY, Graphics.TOP | Graphics.LEFT);
			}

			pos = next;
			lineY += lineHeight;
		}

		return pos;
	}

	// draws a sprite sheet frame with its origin at x, y (20.12)
	public static final void drawFrame(Graphics g, FrameDef def, int x, int y, boolean flipped)
	{
		if(def == null || def.image == null)
			return;

		int w = def.image.getWidth();
		int h = def.image.getHeight();
		// mirrored, the origin is measured from the image's right edge.
		int left = flipped ? w - def.left : def.left;

		g.drawRegion(def.image, 0, 0, w, h, flipped ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE, (x >> 12) - left, (y >> 12) - def.top, Graphics.TOP | Graphics.LEFT);
	}
}
