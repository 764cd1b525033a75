/*
 * Runs the game: startApp builds the canvas, renderer and first screen once, then a thread calls
 * frame about every 40 ms with the elapsed milliseconds. Each frame gives the keys gathered by
 * onKeyPressed to the top layer only and advances only that layer. It then clears the screen to
 * white and paints every layer from bottom to top. openLayer and closeLayer keep that stack and
 * tell the newly covered or uncovered layer. Static helpers read jar resources and a cached table
 * of texts.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// runs the frame loop over a stack of layers
public abstract class BaseMidlet extends MIDlet implements Runnable
{
	/**
	 * Set in the constructor, so static code elsewhere reaches the running app through it.
	 */
	public static BaseMidlet instance;
	public boolean exiting;
	// keys pressed since the last frame: digits 0-9 = bits 0-9, * 10, # 11, up 12, down 13,
	// left 14, right 15, fire 16, right soft 17, clear 18, left soft 19
	public int keys;
	public SpriteRenderer renderer;
	public int screenWidth;
	public int screenHeight;
	public GameCanvasView canvas;
	public ItemList layers = new ItemList();
	/**
	 * run keeps looping only while this still refers to its own thread, so clearing it in pauseApp
	 * or destroyApp stops the loop after the current frame, and a later startApp starts a new
	 * thread.
	 */
	private Thread loop;
	private static Hashtable texts;
	private static Random random = new Random();

	public BaseMidlet()
	{
		instance = this;
	}

	// the game's first screen
	protected abstract void start();

	public void startApp()
	{
		if(canvas == null)
		{
			canvas = new GameCanvasView();
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
			renderer = new SpriteRenderer();
			start();
			Display.getDisplay(this).setCurrent(canvas);
		}

		// exiting stays true after destroyApp, so the loop is never restarted once the app is
		// shutting down.
		if(loop == null && !exiting)
		{
			loop = new Thread(this);
			loop.start();
		}
	}

	public void pauseApp()
	{
		loop = null;
	}

	protected void destroyApp(boolean unconditional)
	{
		exiting = true;
		loop = null;
	}

	public final void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public final void run()
	{
		long last = System.currentTimeMillis();

		while(loop == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			// The delta includes the 40 ms sleep plus the frame's own work; a frame taking 15 ms
			// gives about 55 on the next call, and the first call gets close to 0.
			frame((int)(now - last));
			last = now;

			try
			{
				Thread.sleep(40);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	public final synchronized void frame(int delta)
	{
		// Keys are handed over before they are cleared, even while exiting.
		if(keys != 0 && layers.size > 0)
			((Layer)layers.elements[layers.size - 1]).handleInput();

		// Cleared every frame, so a press is seen by one frame only; both methods are
		// synchronized, so a press that arrives during a frame is added after the frame ends.
		keys = 0;

		if(exiting)
			return;

		if(layers.size > 0)
			((Layer)layers.elements[layers.size - 1]).tick(delta);

		Graphics g = canvas.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);

		for(int i = 0; i < layers.size; i++)
			((Layer)layers.elements[i]).paint(g);

		canvas.flushGraphics();
	}

	public final synchronized void onKeyPressed(int keyCode)
	{
		int bit = -1;

		if(keyCode >= '0' && keyCode <= '9')
			bit = keyCode - '0';
		else if(keyCode == '*')
			bit = 10;
		else if(keyCode == '#')
			bit = 11;
		else if(keyCode <= -1 && keyCode >= -8)
			bit = new int[] { 12, 13, 14, 15, 16, 19, 17, 18 }[-1 - keyCode];

		if(bit >= 0)
			keys |= 1 << bit;
	}

	public final void onKeyReleased(int keyCode)
	{
	}

	public final void openLayer(Layer layer)
	{
		// The layer being covered is told first, before the new layer opens over it.
		if(layers.size > 0)
			((Layer)layers.elements[layers.size - 1]).hideCursor();

		layers.add(layer);
		layer.open();
	}

	public final void closeLayer(Layer layer)
	{
		int i = layers.indexOf(layer);

		if(i < 0)
			return;

		layers.removeAt(i);
		int result = layer.reset();

		// The layer below is told only when the removed layer was the top one (its index now
		// equals size) and another layer is left; it gets the result of reset.
		if(i == layers.size && i > 0)
			((Layer)layers.elements[i - 1]).showCursor(result);
	}

	public static final byte[] readResource(String name)
	{
		try
		{
			InputStream in = BaseMidlet.class.getResourceAsStream(name);

			if(in == null)
				return null;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;

			// Reads until read returns 0 or -1 at the end of the stream.
			while((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);

			in.close();
			return out.toByteArray();
		}
		catch(Exception e)
		{
			// Any failure while reading gives null, the same as an absent resource.
			return null;
		}
	}

	// bytes of binary resource id, null when absent
	public static final byte[] loadResource(int id)
	{
		// For example id 7 reads "/7.bin".
		return readResource("/" + id + ".bin");
	}

	// the bytes of text id: texts.txt holds one text a line, its id, a tab, the text (\n = line break)
	public static final byte[] loadTextData(int id)
	{
		// The whole file is parsed on the first call and cached in the static table for every
		// later call.
		if(texts == null)
		{
			texts = new Hashtable();
			String all = new String(readResource("/texts.txt"));
			int pos = 0;

			while(pos < all.length())
			{
				int end = all.indexOf('\n', pos);

				if(end < 0)
					end = all.length();

				int tab = all.indexOf('\t', pos);

				// Lines with no tab, or with the tab in the first column (an empty id), are
				// skipped; the tab must lie before the line's end to count.
				if(tab > pos && tab < end)
				{
					StringBuffer text = new StringBuffer(all.substring(tab + 1, end));

					// Scans backward, so deleting a character never shifts characters not yet
					// checked; "a\nb" as typed becomes a, a line break, then b.
					for(int i = text.length() - 2; i >= 0; i--)
					{
						if(text.charAt(i) == '\\' && text.charAt(i + 1) == 'n')
						{
							text.deleteCharAt(i + 1);
							text.setCharAt(i, '\n');
						}
					}

					// A later line with the same id replaces the earlier one.
					texts.put(Integer.valueOf(all.substring(pos, tab)), text.toString().getBytes());
				}

				pos = end + 1;
			}
		}

		// null when no line had this id.
		return (byte[])texts.get(Integer.valueOf(id));
	}

	public static final int textLength(byte[] text)
	{
		return text.length;
	}

	public static final int nextRandom()
	{
		return random.nextInt();
	}
}
