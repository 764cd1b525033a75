import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvasView extends GameCanvas
{
	public GameCanvasView()
	{
		// Passing false leaves key events unsuppressed, so the keyPressed and keyReleased
		// callbacks below are delivered.
		super(false);
	}

	public final void keyPressed(int key)
	{
		if(key == -11)
			return;
		
		BaseMidlet.instance.onKeyPressed(key);
	}
		
	public final void keyReleased(int key)
	{
		if(key == -11)
			return;

		BaseMidlet.instance.onKeyReleased( key );
	}

	/**
	 * Widens the protected GameCanvas method to public so outside code can draw to the off-screen
	 * buffer.
	 */
	public final Graphics getGraphics()
	{
		return super.getGraphics();
	}

	public final void hideNotify()
	{
		// Skips pausing when no midlet instance exists yet or shutdown has begun.
		if( BaseMidlet.instance != null && ! BaseMidlet.instance.exiting )
			BaseMidlet.instance.pauseApp();
	}

	public final void showNotify()
	{
		if( BaseMidlet.instance != null && !BaseMidlet.instance.exiting )
			BaseMidlet.instance.startApp();
	}
}
