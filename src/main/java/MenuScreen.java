/**
 * Base list screen: sprites with a positive action become selectable items, the type-100 sprite
 * becomes the cursor, and the up, down, select and back keys move the selection and dispatch its
 * action. activateItem turns an action into a new layer by screenType, through createScreen for 68
 * and createPopup for 71. update removes entries that the app state rules out, shifts what lies
 * below them, and then places the cursor. Type-78 screens also retarget two label animations to
 * match the selected entry.
 */
public class MenuScreen extends Screen
{
	public Bubble cursor;
	public ItemList items;	
	public Sprite selected;
	private Animation prevButton;
	private Animation nextButton;

	public MenuScreen( int layerType )
	{
		super( layerType );
	}
	
	public boolean handleItem(Sprite sprite)
	{      
		boolean ok = super.handleItem(sprite);
		
		// Sprites with action 0 stay decorative; only positive actions become items.
		if(sprite.action > 0)
			addItem(sprite);
		
		if(sprite.type == 100)
			this.cursor = (Bubble)sprite;
		
		// Reset after every sprite, so once loading ends the first item is selected.
		if(items != null && items.size > 0)
			selected = (Sprite)items.elements[0];
		else
			selected = null;

		if(screenType == 78)
		{
			if(sprite.type == 200)
				prevButton = (Animation)sprite;
			else if(sprite.type == 201)
				nextButton = (Animation)sprite;
		}
		
		return ok;
	}
	
	public void handleInput()
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		int keys = app.keys;
		
		if((keys & 0x1004) != 0) // up
		{
			previousItem();
			refreshCursor();
		}
		else if((keys & 0x2100) != 0) // down
		{
			nextItem();
			refreshCursor();
		}
		else if((keys & 0x90020) != 0) // select
		{
			// With nothing selected, select passes -1, which activateItem treats as close; type-70
			// screens ignore it.
			if ( selected != null )
			{
				activateItem(selected.action);
				return;
			}
			
			if( screenType != 70 )
				activateItem(-1);
			
			return;
		}
		else if((keys & 0x60000) != 0) // back
		{
			// Type 68 runs command 37 on back instead of closing itself.
			if(screenType == 68)
			{
				app.executeCommand(37);
				return;
			}
			
			app.closeLayer(this);
			return;
		}
		
		super.handleInput();
	}
	
	public int update()
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		int removeType = -1, lastShiftedLabel = -1;
		
		// removeType 2 asks for the action-2 entry to go: on type 68 without a pet, or on type 75
		// with extras off, which also moves labels of types 3 to lastShiftedLabel.
		if(screenType == 68)
		{
			if(!app.hasPet())
				removeType = 2;
			
			app.refreshPetStatus();
		}
		else if(screenType == 75 && !app.extrasEnabled)
		{
			removeType = 2;
			lastShiftedLabel = 5;
		}
		
		if(removeType > -1)
		{
			Sprite item;
			Sprite removed = null;
			int removedIndex = -1;
			int deltaY = 0;
			
			int size = items != null ? items.size : 0;
			
			for(int i = 0; i < size && removed == null; i++)
			{
				if((item = (Sprite)items.elements[i]) != null && item.action == 2)
				{
					removed = item;
					removedIndex = i;
				}
			}
			
			if(removed != null)
			{
				removed.visible = false;
				items.removeAt(removedIndex);
				
				Sprite other;
				
				// deltaY is the row pitch: items at y 40, 60 and 80 losing the one at 60 give 60 -
				// 40 = 20, and the item at 80 moves to 60. After removeAt, removedIndex already
				// holds the following item.
				if ( (other=(Sprite)items.elements[removedIndex - 1]) != null )
					deltaY = removed.posY - other.posY;
				
				for(int i = removedIndex; i < items.size; i++)
				{
					if ( (other=(Sprite)items.elements[i]) != null )
						other.setPosition(other.posX, other.posY - deltaY);
				}
				
				if(lastShiftedLabel > -1)
				{
					for(int i = 0; i < layers.size; i++)
					{
						other=(Sprite)layers.elements[i];
						
						if(other != null)
						{
							// Action-0 labels of type 2 belong to the removed row and are hidden;
							// types 3 to lastShiftedLabel lie below it and move up with the items.
							if(other.type == 2 && other.action == 0)
								other.visible = false;
							else if(other.type > 2 && other.type <= lastShiftedLabel && other.action == 0)
								other.setPosition(other.posX, other.posY - deltaY);
						}
					}
				}
			}
		}

		// Shop mode 0 removes the first action-6 item without closing its gap, and hides action-0
		// sprites whose type equals removeType, which is -1 when no entry was dropped.
		if(PetsApp.shopMode == 0)
		{
			int size = items != null ? items.size : 0;
			Sprite item;
			
			for(int i = 0; i < size; i++)
			{			
				if((item = (Sprite)items.elements[i]) != null && item.action == 6)
				{
					item.visible = false;
					items.removeAt(i);
					break;
				}
			}
			
			for(int i = 0; i < layers.size; i++)
			{
				Sprite other = (Sprite)layers.elements[i];
				
				if(other != null && other.type == removeType && other.action == 0)
					other.visible = false;
			}
		}

		refreshCursor();

		return super.update();
	}
	
	public final void hideCursor()
	{
		super.hideCursor();
		
		if(cursor != null)
			cursor.visible = false;
	}
	
	public void showCursor(int shown)
	{
		if(cursor != null)
			cursor.visible = true;
		
		super.showCursor(shown);
	}
	
	public void refreshCursor()
	{
		if(selected != null)
		{
			if(cursor != null)
				cursor.setPosition(selected.posX, selected.posY);
		}

		if(screenType == 78)
		{
			int prevText = -1, nextText = -1;
			
			// the prev and next labels' texts for the selected entry
			switch(selected.action)
			{
				case 1:
					prevText = 348;
					nextText = 343;
					break;
				case 2:
					prevText = 349;
					nextText = 344;
					break;				
				case 3:
					prevText = 350;
					nextText = 345;
					break;				
				case 4:
					prevText = 351;
					nextText = 346;
					break;
				case 5:
					prevText = 352;
					nextText = 347;
					break;
			}
			
			if(prevButton != null)
				prevButton.setAnimation(prevText);
			
			if(nextButton != null)
				nextButton.setAnimation(nextText);
		}
	}

	public final void addItem(Sprite item)
	{
		// The list is created with the first item.
		if(items == null)
			items = new ItemList();

		int size = items.size;
		
		for(int i = 0; i < size; i++)
		{
			if(((Sprite)items.elements[i]).type > item.type)
			{
				items.add(item);
				return;
			}
		}
		
		items.add(item);
	}

	public Sprite nextItem()
	{
		if (items != null)
		{
			if(items.size <= 0)
				return null;

			int i = items.indexOf(selected);
			i++;
			// Past the last item wraps to the first; an empty list returns null and leaves
			// selected unchanged.
			if(i == items.size) i = 0;

			selected = (Sprite)items.elements[i];
		}

		return selected;
	}

	public Sprite previousItem()
	{
		if (items != null)
		{
			if(items.size <= 0)
				return null;

			int i = items.indexOf(selected);
			i--;
			if(i <= -1) i = items.size - 1;

			selected = (Sprite)items.elements[i];
		}
		
		return selected;
	}

	public void activateItem(int action)
	{
		BaseMidlet app = BaseMidlet.instance;
		Layer layer = null;
		
		switch(screenType)
		{
			case 68:
					layer = createScreen(action);
					break;
			case 71:
					layer = createPopup(action);
					break;
		}
		
		// -1 closes this layer before any new layer opens.
		if(action == -1)
			app.closeLayer(this);
		
		if(layer != null)
			app.openLayer(layer);
	}

	public static Layer createScreen(int action)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		Screen screen = null;
		
		switch(action)
		{
			// Actions 1, 2 and 6 act through app commands and return null, so nothing is opened; 3
			// to 5 build a screen.
			case 1:
				if(app.hasPet())
					app.executeCommand(362);
				else
					app.executeCommandFor(38, 362);
				break;
			case 2:
				app.executeCommandFor(0, 61);
				break;
			case 3:
				screen = new TitleScreen( 75 );
				break;
			case 4:
				screen = new MenuScreen( 71 );
				break;
			case 5:
				screen = new EffectScreen( 264, 11 );
				break;
			case 6:
				// Toggles the shop: in mode 2 it closes the shop and runs command 373, and in any
				// other mode it opens the shop.
				if(PetsApp.shopMode == 2)
				{
					app.closeShop();
					app.executeCommand(373);
				}
				else
					app.openShop();
				break;
		}
		
		return screen;
	}
	
	public static Layer createPopup(int action)
	{
		Screen screen = null;
		
		// Other actions return null, leaving activateItem with nothing to open.
		switch( action )
		{
			case 1:
				screen = new EffectScreen( 262, 123 );
				break;
			case 2:
				screen = new EffectScreen( 263, 10 );
				break;
			case 3:
				screen = new MenuScreen( 70 );
				break;
		}
		
		return screen;
	}
}
