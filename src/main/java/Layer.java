import javax.microedition.lcdui.Graphics;

public class Layer extends Sprite
{
	// title and soft-key hint, drawn over the layer at their own place on the display
	public Animation headerAnimation;
	public Animation footerAnimation;

	public void open()
	{
		update();
	}

	public void handleInput()
	{
	}

	public int update()
	{
		return 0;
	}

	public void tick(int delta)
	{
	}

	public void paint(Graphics g)
	{
		paintLabel(g, headerAnimation);
		paintLabel(g, footerAnimation);
	}

	private final void paintLabel(Graphics g, Animation label)
	{
		if(label != null && label.visible)
		{
			label.screenX = label.posX;
			label.screenY = label.posY;
			label.paint(g);
		}
	}

	public int reset()
	{
		return 0;
	}

	public void hideCursor()
	{
	}

	public void showCursor(int shown)
	{
	}
}
