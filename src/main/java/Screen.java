import javax.microedition.lcdui.Graphics;

// a Layer built from a layout resource; its posX/posY is its scroll origin
public class Screen extends Layer
{
	public int screenType;
	public ItemList layers = new ItemList();
	public boolean scrollable = true;
	public int[] boundsOrigin = new int[2];
	public int boundsWidth;
	public int boundsHeight;

	public Screen(int layerType)
	{
		screenType = layerType;
	}

	// reads the layout: one sprite a line: class letter, type, action, x, y, width, height (pixels), text or sheet id
	public void open()
	{
		// with no such resource the screen opens with no sprites.
		byte[] data = BaseMidlet.readResource("/layout" + screenType + ".txt");
		int[] value = new int[7];
		int pos = 0;

		while(data != null && pos < data.length)
		{
			char kind = (char)data[pos++];
			int n = 0;

			while(pos < data.length && data[pos] != '\n')
			{
				// only seven numbers a line are read; any other character separates them.
				if(n < 7 && (data[pos] == '-' || (data[pos] >= '0' && data[pos] <= '9')))
				{
					int sign = data[pos] == '-' ? -1 : 1;

					if(sign < 0)
						pos++;

					while(pos < data.length && data[pos] >= '0' && data[pos] <= '9')
						value[n] = value[n] * 10 + data[pos++] - '0';

					value[n] *= sign;
					n++;
				}
				else
					pos++;
			}

			// steps over the newline
			pos++;
			Sprite s = kind == 'A' ? new Animation() : kind == 'B' ? new Bubble() : kind == 'M' ? new Mover() : null;

			// unknown letters and lines with fewer than seven numbers are dropped.
			if(s != null && n == 7)
			{
				s.type = value[0];
				s.action = value[1];
				s.setPosition(value[2] << 12, value[3] << 12);
				s.width = value[4] << 12;
				s.height = value[5] << 12;
				s.frameId = value[6];

				if(kind == 'A')
					((Animation)s).setAnimation(value[6]);

				if(handleItem(s))
					layers.add(s);
			}

			// cleared for each line, since digits add onto what is there.
			for(int i = 0; i < 7; i++)
				value[i] = 0;
		}

		placeItems();
		super.open();
	}

	// takes the header (type 90) and footer (type 91) labels; true = keep the sprite
	public boolean handleItem(Sprite sprite)
	{
		if(sprite.type == 90)
			headerAnimation = (Animation)sprite;
		else if(sprite.type == 91)
			footerAnimation = (Animation)sprite;
		else
			return true;

		return false;
	}

	public final void setBounds(int left, int top, int right, int bottom)
	{
		boundsOrigin[0] = left;
		boundsOrigin[1] = top;
		boundsWidth = right - left;
		boundsHeight = bottom - top;
	}

	private final void placeItems()
	{
		for(int i = 0; i < layers.size; i++)
		{
			Sprite s = (Sprite)layers.elements[i];
			// its place minus the scroll origin
			s.screenX = s.posX - posX;
			s.screenY = s.posY - posY;
		}
	}

	// a screen without bounds covers the whole display
	public void paint(Graphics g)
	{
		if(boundsWidth == 0)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, BaseMidlet.instance.screenWidth, BaseMidlet.instance.screenHeight);
		}

		// redone on each paint, so a changed scroll origin moves the sprites.
		placeItems();

		for(int i = 0; i < layers.size; i++)
		{
			Sprite s = (Sprite)layers.elements[i];

			if(s.visible)
				s.paint(g);
		}

		super.paint(g);
	}
}
