import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends MenuScreen
{
	public Animation mainSprite;
	public Animation[] companions;
	public int companionCount;
	public int[] companionKinds;
	public int[] companionStates;
	public boolean[] companionLocked;
	public int levelId;
	public byte[] levelData;
	
	public int cellSize;
	public int maxDepth;
	public int focusIndex;
	public int pendingFrame;
	public int pendingAnim;
	public int targetId;
	public boolean bonusMode;
	
	public BattleScreen(int uid, int levelId, byte[] sub)
	{
		super(76);
		
		companions = new Animation[16];
		companionKinds = new int[16];
		companionStates = new int[16];
		companionLocked = new boolean[16];
		
		BaseMidlet ms = BaseMidlet.instance;
		
		targetId = uid;
		levelData = sub;
		this.levelId = levelId;
		
		cellSize = (ms.renderer.lineHeight + 2) << 12;
		pendingFrame = -1;
		pendingAnim = 0;
		scrollable = false;
	}

	public final void addCompanion( int uid, int status )
	{
		companionKinds[companionCount] = uid;
		companionStates[companionCount] = status;
		companionCount++;
		
		pendingFrame = 0;
	}
	
	public final void paint(Graphics canvas)
	{
		PetsApp ms;
		(ms = (PetsApp)BaseMidlet.instance).drawPanel(canvas, ( boundsOrigin[ 0 ] >> 12 ) - 3, ( boundsOrigin[ 1 ] >> 12 ) - 3, ( boundsWidth >> 12 ) + 6, ( boundsHeight >> 12 ) + 6 );
		
		super.paint(canvas);
	}
	
	public final void activateItem(int action)
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		
		if(action == -1)
			super.activateItem(action);
		else
			ms.executeCommandFor(action, targetId);
	}

	public final boolean handleItem(Sprite lg)
	{
		boolean var = true;
		
		if(lg != null)
		{
			var = super.handleItem(lg);

			if(lg.type != 100)
			{
				Animation lgout = (Animation)lg;
				int layerType = lg.type;
				boolean inserted = false;

				if(layerType == 50)
				{
					mainSprite = lgout;
					inserted = true;
					
					if(levelData != null)
						lgout.setAnimationData(levelData, false);
					else
						lgout.setAnimation(levelId);
				}
				else
				{
					if(layerType > 0 && layerType <= 16)
					{
						layerType--;
						
						if(companionKinds[layerType] > 0)
						{
							companions[layerType] = lgout;
							inserted = true;
							lgout.action = companionStates[layerType];
							lgout.setAnimation(companionKinds[layerType]);
						}
						else 
							var = false;
					}
				}
				
				if(inserted && lgout.width > maxDepth)
					maxDepth = lgout.width;
			}
		}
		
		return var;
	}

	public final void handleInput()
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		int keys = ms.keys;
		
		if(bonusMode)
		{
			if((keys & 0x60000) != 0) // back
			{			
				ms.skipBonus();
				ms.closeLayer(this);
			}
			else if((keys & 0x90020) != 0) // select
				ms.closeLayer(this);

			return;
		}
		
		super.handleInput();
	}

	public final int update()
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		int zorder, cx, cy;
		zorder = 0;
		
		maxDepth += 0x4000;
		
		if(mainSprite != null)
		{
			mainSprite.setPosition(0, 0);
			mainSprite.width = maxDepth;

			if(bonusMode)
			{
				mainSprite.height = 319488;
			}
			else
			{
				mainSprite.height = cellSize * 3;
			}
			
			zorder += mainSprite.height;
		}

		if(bonusMode)
		{
			pendingFrame = 13;
			pendingAnim = 35;
		}
		
		for(int i = 0; i < companionCount; i++)
		{
			if(companions[i]==null) continue;
			
			companions[i].setPosition(0, zorder );
			companions[i].width = maxDepth;
			zorder += companions[i].height;
		}

		zorder += 0x4000;

		// center the panel on the screen
		cx = (ms.screenWidth << 12) - maxDepth;
		cy = (ms.screenHeight << 12) - zorder;
		cx >>= 1;
		cy >>= 1;
		setPosition( -cx, -cy);
		setBounds( -posX, -posY, -posX + maxDepth, -posY + zorder );
		
		if(items != null && items.size > 0)
		{
			selected = (Sprite)items.elements[focusIndex];
			
			if(selected == null)
				selected = (Sprite)items.elements[0];
			
			// position the cursor on the focused item
			refreshCursor();
		}

		// drop or update the header animation
		if(headerAnimation != null)
		{
			if(pendingFrame < 0)
				headerAnimation = null;
			else if(pendingFrame > 0)
				headerAnimation.setAnimation(pendingFrame);				
		}				

		if(footerAnimation != null)
		{
			if(pendingAnim < 0)
				footerAnimation = null;
			else if(pendingAnim > 0)
				footerAnimation.setAnimation(pendingAnim);
		}

		return 0;
	}

	public final int reset()
	{
		if(levelData != null)
			levelData = null;
		
		companionCount = 0;
		
		return super.reset();
	}
	
	public final Sprite nextItem()
	{
		int old = items.indexOf(selected);
		int cur;
		
		do
		{
			if(items.indexOf(selected) >= companionCount - 1)
				selected = (Sprite)items.elements[0];
			else
				super.nextItem();
			
			cur = items.indexOf(selected);
		}
		while(cur != old && companionLocked[cur]);
		
		return selected;
	}
	
	public final Sprite previousItem()
	{
		int old = items.indexOf(selected);
		int out;
		
		do
		{
			if(items.indexOf(selected) == 0 && items.size > companionCount )
				selected = (Sprite)items.elements[companionCount - 1];
			else
				super.previousItem();
			
			out = items.indexOf(selected);
		}
		while(out != old && companionLocked[out]);
		
		return selected;
	}
}
