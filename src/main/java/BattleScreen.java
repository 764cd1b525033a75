/*
 * Shows a centred dialog panel with a text label, taken from level bytes or a level animation,
 * followed by up to sixteen companion rows, each a selectable label whose action is the answer
 * passed to addCompanion. handleItem binds the loaded sprites to slots by their type. update
 * stacks the sprites downward and centres the panel, with every coordinate kept in fixed point
 * with 12 fractional bits. Navigation skips locked rows, and a chosen answer goes to the app
 * together with targetId.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends MenuScreen
{
	public Animation textLabel;
	/**
	 * Slot-indexed: companions[k] is the sprite of type k+1, and stays null when that slot had no
	 * kind.
	 */
	public Animation[] companions;
	public int companionCount;
	public int[] companionKinds;
	public int[] companionAnswers;
	public boolean[] companionLocked;
	public int levelId;
	public byte[] levelData;
	
	public int lineSpacing;
	public int panelWidth;
	public int focusIndex;
	public int headerText;
	public int footerText;
	public int targetId;
	public boolean bonusMode;
	
	public BattleScreen(int id, int levelId, byte[] text)
	{
		super(76);
		
		companions = new Animation[16];
		companionKinds = new int[16];
		companionAnswers = new int[16];
		companionLocked = new boolean[16];
		
		BaseMidlet app = BaseMidlet.instance;
		
		targetId = id;
		levelData = text;
		this.levelId = levelId;
		
		// One text line plus two pixels in fixed point; a 10-pixel font gives 12 << 12 = 49152.
		lineSpacing = (app.renderer.lineHeight + 2) << 12;
		// -1 makes update drop the header animation, addCompanion's 0 keeps it as loaded, and
		// bonus mode sets a text id.
		headerText = -1;
		footerText = 0;
		scrollable = false;
	}

	/**
	 * Fills the next slot with no bounds check, so more than sixteen calls between resets run past
	 * the 16-entry arrays. A kind of 0 or less counts as an empty slot in handleItem.
	 */
	public final void addCompanion( int textId, int answer )
	{
		companionKinds[companionCount] = textId;
		companionAnswers[companionCount] = answer;
		companionCount++;
		
		headerText = 0;
	}
	
	public final void paint(Graphics canvas)
	{
		((PetsApp)BaseMidlet.instance).drawPanel(canvas, ( boundsOrigin[ 0 ] >> 12 ) - 3, ( boundsOrigin[ 1 ] >> 12 ) - 3, ( boundsWidth >> 12 ) + 6, ( boundsHeight >> 12 ) + 6 );
		
		super.paint(canvas);
	}
	
	/**
	 * -1 reaches MenuScreen.activateItem, which for type 76 matches neither menu case and just
	 * closes this layer.
	 */
	public final void activateItem(int action)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		
		if(action == -1)
			super.activateItem(action);
		else
			app.executeCommandFor(action, targetId);
	}

	public final boolean handleItem(Sprite sprite)
	{
		boolean keep = true;
		
		if(sprite != null)
		{
			keep = super.handleItem(sprite);

			if(sprite.type != 100)
			{
				Animation label = (Animation)sprite;
				int row = sprite.type;
				boolean inserted = false;

				if(row == 50)
				{
					textLabel = label;
					inserted = true;
					
					if(levelData != null)
						label.setAnimationData(levelData, false);
					else
						label.setAnimation(levelId);
				}
				else
				{
					// Types 1..16 map to slots 0..15: a type-3 sprite binds to companions[2] only
					// if slot 2 was filled, otherwise false is returned for it.
					if(row > 0 && row <= 16)
					{
						row--;
						
						if(companionKinds[row] > 0)
						{
							companions[row] = label;
							inserted = true;
							label.action = companionAnswers[row];
							label.setAnimation(companionKinds[row]);
						}
						else 
							keep = false;
					}
				}
				
				// The widest bound label sets the width that update gives every row.
				if(inserted && label.width > panelWidth)
					panelWidth = label.width;
			}
		}
		
		return keep;
	}

	public final void handleInput()
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		int keys = app.keys;
		
		// Only back and select act in bonus mode, and back also makes the app skip the bonus;
		// other keys are swallowed rather than moving the selection.
		if(bonusMode)
		{
			if((keys & 0x60000) != 0) // back
			{			
				app.skipBonus();
				app.closeLayer(this);
			}
			else if((keys & 0x90020) != 0) // select
				app.closeLayer(this);

			return;
		}
		
		super.handleInput();
	}

	public final int update()
	{
		BaseMidlet app = BaseMidlet.instance;
		int panelHeight, cx, cy;
		panelHeight = 0;
		
		// Adds 0x4000, four pixels, on each call.
		panelWidth += 0x4000;
		
		if(textLabel != null)
		{
			textLabel.setPosition(0, 0);
			textLabel.width = panelWidth;

			if(bonusMode)
			{
				textLabel.height = 319488;
			}
			else
			{
				textLabel.height = lineSpacing * 3;
			}
			
			panelHeight += textLabel.height;
		}

		if(bonusMode)
		{
			headerText = 13;
			footerText = 35;
		}
		
		// Rows follow the text label in slot order, and unbound slots leave no gap.
		for(int i = 0; i < companionCount; i++)
		{
			if(companions[i]==null) continue;
			
			companions[i].setPosition(0, panelHeight );
			companions[i].width = panelWidth;
			panelHeight += companions[i].height;
		}

		panelHeight += 0x4000;

		// center the panel on the screen
		cx = (app.screenWidth << 12) - panelWidth;
		// Example: a 176-pixel screen and a 100-pixel panel give cx = (176 - 100) / 2 = 38 pixels,
		// and the position is set to its negation.
		cy = (app.screenHeight << 12) - panelHeight;
		cx >>= 1;
		cy >>= 1;
		setPosition( -cx, -cy);
		setBounds( -posX, -posY, -posX + panelWidth, -posY + panelHeight );
		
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
			if(headerText < 0)
				headerAnimation = null;
			else if(headerText > 0)
				headerAnimation.setAnimation(headerText);				
		}				

		if(footerAnimation != null)
		{
			if(footerText < 0)
				footerAnimation = null;
			else if(footerText > 0)
				footerAnimation.setAnimation(footerText);
		}

		return 0;
	}

	public final int reset()
	{
		if(levelData != null)
			levelData = null;
		
		// Only the count is cleared; old kinds and answers stay until addCompanion overwrites
		// them.
		companionCount = 0;
		
		return super.reset();
	}
	
	public final Sprite nextItem()
	{
		int old = items.indexOf(selected);
		int cur;
		
		do
		{
			// Wraps from the last companion to the first, so items after the companions are never
			// reached going down. The loop stops on an unlocked row or back at the start, so an
			// all-locked list keeps the selection.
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
		int cur;
		
		do
		{
			// From the first row, when extra items follow the companions, the selection goes to
			// the last companion: 3 companions and 4 items send index 0 to 2.
			if(items.indexOf(selected) == 0 && items.size > companionCount )
				selected = (Sprite)items.elements[companionCount - 1];
			else
				super.previousItem();
			
			cur = items.indexOf(selected);
		}
		while(cur != old && companionLocked[cur]);
		
		return selected;
	}
}
