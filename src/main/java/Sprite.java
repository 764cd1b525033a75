import javax.microedition.lcdui.Graphics;

public class Sprite
{
	public int type;
	public int action;
	public boolean visible = true;
	// place in the owning layer (20.12)
	public int posX;
	public int posY;
	public int width;
	public int height;
	// place on the display (20.12), set by the owner
	public int screenX;
	public int screenY;
	public int frameId;

	public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	public void paint(Graphics g)
	{
	}
}
