import javax.microedition.lcdui.Graphics;

public final class EffectScreen extends Screen
{
	private int animId;
	private int startFrame;
	private SpriteRenderer renderer;
	private byte[] animData;
	private int[] frameStack = new int[16];
	private int stackTop;
	private int stackDepth;
	private Bubble leftMarker;
	private Bubble rightMarker;
	private int frameCount;
	private int currentFrame;
	private Animation animSprite;
	private Mover anchor;
	
	public EffectScreen(int anim, int frame)
	{
		super(73);
		animId = anim;
		startFrame = frame;
		
		frameCount = 0;
		currentFrame = 0;
		stackTop = 0;
		frameStack[stackTop] = 0;
		stackDepth = 1;
	}
	
	private final void updateMarkers()
	{
		if(leftMarker != null)
		{
			if(currentFrame < frameCount)
				leftMarker.visible = true;
			else
				leftMarker.visible = false;
		}
		
		if(rightMarker != null)
		{
			if(stackTop > 0)
				rightMarker.visible = true;
			else
				rightMarker.visible = false;
		}
	}

	private final void updateFrame()
	{
		if(renderer != null && anchor != null && animData != null)
		{
			currentFrame = renderer.render(null, anchor.screenX >> 12, anchor.screenY >> 12, anchor.width >> 12, anchor.height >> 12, 257, animData, frameStack[stackTop], 0, -1, true, null);
		}
	}

	public final boolean handleItem(Sprite lg)
	{
		int sub = lg.type;
		boolean ok = super.handleItem(lg);
		
		if(sub == 7000)
		{
			animSprite = (Animation)lg;
			animSprite.setAnimation(startFrame);
			animSprite.visible = true;
		}
		else if(sub == 7001)
		{
			anchor = (Mover)lg;
			anchor.visible = false;
		}
		else if(sub == 7005)
			leftMarker = (Bubble)lg;
		else if(sub == 7004)
			rightMarker = (Bubble)lg;
		
		return ok;
	}
	
	public final void handleInput()
	{
		BaseMidlet ms = BaseMidlet.instance;
		int keys = ms.keys;
		
		if((keys & 0x60000) != 0) // back
			ms.closeLayer(this);
		else if((keys & 0x1004) != 0) // up
		{
			if(stackTop != 0)
			{
				stackTop--;
				updateFrame();
				updateMarkers();
			}
		}
		else if((keys & 0x2100) != 0) // down
		{
			if(currentFrame != frameCount)
			{
				stackTop++;
				
				// a text longer than the stack: the stack grows
				if(stackTop == frameStack.length)
				{
					int[] grown = new int[stackTop * 2];
					System.arraycopy(frameStack, 0, grown, 0, stackTop);
					frameStack = grown;
				}
				
				if(stackTop > stackDepth - 1)
					stackDepth = stackTop + 1;
			
				frameStack[stackTop] = currentFrame;
				updateFrame();
				updateMarkers();
			}
		}
		else
			super.handleInput();
	}

	public final void paint(Graphics canvas)
	{
		super.paint(canvas);

		if(renderer != null && animData != null && anchor != null)
			renderer.render(canvas, anchor.screenX >> 12, anchor.screenY >> 12, anchor.width >> 12, anchor.height >> 12, 257, animData, frameStack[stackTop], 0, -1, false, null);
	}

	public final int update()
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		
		animData = BaseMidlet.loadTextData( animId );
		renderer = ms.renderer;

		if(animData != null)
		{
			frameCount = BaseMidlet.textLength(animData);
			updateFrame();
			
			if(currentFrame < frameCount)
				stackDepth = 2;
		}
		
		updateMarkers();
		
		return super.update();
	}
}
