/*
 * Pages through one text resource inside the rectangle of a hidden text-area sprite, with a title
 * animation and up and down markers. pageStarts holds the start offset of each page reached so
 * far. findPageEnd measures where the current page stops by running the renderer without a canvas,
 * and paint draws from the same start. Moving down works only while the page ends before the text
 * does.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectScreen extends Screen
{
	private int textId;
	private int titleId;
	private SpriteRenderer renderer;
	private byte[] text;
	private int[] pageStarts = new int[16];
	private int page;
	private int pageCount;
	private Bubble downMarker;
	private Bubble upMarker;
	private int textLength;
	private int pageEnd;
	private Animation title;
	private Mover textArea;
	
	public EffectScreen(int text, int title)
	{
		super(73);
		textId = text;
		titleId = title;
		
		textLength = 0;
		pageEnd = 0;
		page = 0;
		pageStarts[page] = 0;
		pageCount = 1;
	}
	
	private final void updateMarkers()
	{
		if(downMarker != null)
		{
			if(pageEnd < textLength)
				downMarker.visible = true;
			else
				downMarker.visible = false;
		}
		
		if(upMarker != null)
		{
			if(page > 0)
				upMarker.visible = true;
			else
				upMarker.visible = false;
		}
	}

	private final void findPageEnd()
	{
		if(renderer != null && textArea != null && text != null)
		{
			// Same call as paint but with a null canvas and the flag true; the result is the
			// offset just past this page, which becomes the next page's start.
			pageEnd = renderer.render(null, textArea.screenX >> 12, textArea.screenY >> 12, textArea.width >> 12, textArea.height >> 12, 257, text, pageStarts[page], 0, -1, true, null);
		}
	}

	public final boolean handleItem(Sprite sprite)
	{
		int type = sprite.type;
		boolean ok = super.handleItem(sprite);
		
		if(type == 7000)
		{
			title = (Animation)sprite;
			title.setAnimation(titleId);
			title.visible = true;
		}
		else if(type == 7001)
		{
			textArea = (Mover)sprite;
			// Only its screen position and size are used, as the rectangle the text is rendered
			// into.
			textArea.visible = false;
		}
		else if(type == 7005)
			downMarker = (Bubble)sprite;
		else if(type == 7004)
			upMarker = (Bubble)sprite;
		
		return ok;
	}
	
	public final void handleInput()
	{
		BaseMidlet app = BaseMidlet.instance;
		int keys = app.keys;
		
		if((keys & 0x60000) != 0) // back
			app.closeLayer(this);
		else if((keys & 0x1004) != 0) // up
		{
			if(page != 0)
			{
				page--;
				findPageEnd();
				updateMarkers();
			}
		}
		else if((keys & 0x2100) != 0) // down
		{
			if(pageEnd != textLength)
			{
				// Pages are found one at a time from the current pageEnd, so going back and then
				// down again recomputes the same boundaries.
				page++;
				
				// more pages than pageStarts holds: it grows
				if(page == pageStarts.length)
				{
					// Doubling when the 17th page is reached keeps all earlier starts: 16 entries
					// become 32.
					int[] grown = new int[page * 2];
					System.arraycopy(pageStarts, 0, grown, 0, page);
					pageStarts = grown;
				}
				
				if(page > pageCount - 1)
					pageCount = page + 1;
			
				pageStarts[page] = pageEnd;
				findPageEnd();
				updateMarkers();
			}
		}
		else
			super.handleInput();
	}

	public final void paint(Graphics canvas)
	{
		super.paint(canvas);

		if(renderer != null && text != null && textArea != null)
			renderer.render(canvas, textArea.screenX >> 12, textArea.screenY >> 12, textArea.width >> 12, textArea.height >> 12, 257, text, pageStarts[page], 0, -1, false, null);
	}

	public final int update()
	{
		BaseMidlet app = BaseMidlet.instance;
		
		// Text is reloaded and the current page measured on every update, and pageCount becomes 2
		// whenever that page ends before the text.
		text = BaseMidlet.loadTextData( textId );
		renderer = app.renderer;

		if(text != null)
		{
			textLength = BaseMidlet.textLength(text);
			findPageEnd();
			
			if(pageEnd < textLength)
				pageCount = 2;
		}
		
		updateMarkers();
		
		return super.update();
	}
}
