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
	
	public boolean handleItem(Sprite lg)
	{      
		boolean ok = super.handleItem(lg);
		
		if(lg.action > 0)
			addItem(lg);
		
		if(lg.type == 100)
			this.cursor = (Bubble)lg;
		
		if(items != null && items.size > 0)
			selected = (Sprite)items.elements[0];
		else
			selected = null;

		if(screenType == 78)
		{
			if(lg.type == 200)
				prevButton = (Animation)lg;
			else if(lg.type == 201)
				nextButton = (Animation)lg;
		}
		
		return ok;
	}
	
	public void handleInput()
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		int keys = ms.keys;
		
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
			if(screenType == 68)
			{
				ms.executeCommand(37);
				return;
			}
			
			ms.closeLayer(this);
			return;
		}
		
		super.handleInput();
	}
	
	public int update()
	{
		PetsApp gt = (PetsApp)BaseMidlet.instance;
		int removeType = -1, skipIdx = -1;
		
		if(screenType == 68)
		{
			if(!gt.hasPet())
				removeType = 2;
			
			gt.refreshPetStatus();
		}
		else if(screenType == 75 && !gt.extrasEnabled)
		{
			removeType = 2;
			skipIdx = 5;
		}
		
		if(removeType > -1)
		{
			Sprite lg;
			Sprite catt = null;
			int int0 = -1;
			int deltaY = 0;
			
			int size = items != null ? items.size : 0;
			
			for(int i = 0; i < size && catt == null; i++)
			{
				if((lg = (Sprite)items.elements[i]) != null && lg.action == 2)
				{
					catt = lg;
					int0 = i;
				}
			}
			
			if(catt != null)
			{
				catt.visible = false;
				items.removeAt(int0);
				
				Sprite lgout;
				
				if ( (lgout=(Sprite)items.elements[int0 - 1]) != null )
					deltaY = catt.posY - lgout.posY;
				
				for(int i = int0; i < items.size; i++)
				{
					if ( (lgout=(Sprite)items.elements[i]) != null )
						lgout.setPosition(lgout.posX, lgout.posY - deltaY);
				}
				
				if(skipIdx > -1)
				{
					for(int i = 0; i < layers.size; i++)
					{
						lgout=(Sprite)layers.elements[i];
						
						if(lgout != null)
						{
							if(lgout.type == 2 && lgout.action == 0)
								lgout.visible = false;
							else if(lgout.type > 2 && lgout.type <= skipIdx && lgout.action == 0)
								lgout.setPosition(lgout.posX, lgout.posY - deltaY);
						}
					}
				}
			}
		}

		if(PetsApp.shopMode == 0)
		{
			int size = items != null ? items.size : 0;
			Sprite lg;
			
			for(int i = 0; i < size; i++)
			{			
				if((lg = (Sprite)items.elements[i]) != null && lg.action == 6)
				{
					lg.visible = false;
					items.removeAt(i);
					break;
				}
			}
			
			for(int i = 0; i < layers.size; i++)
			{
				Sprite lgout = (Sprite)layers.elements[i];
				
				if(lgout != null && lgout.type == removeType && lgout.action == 0)
					lgout.visible = false;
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
		Sprite lg;
		
		if((lg = selected) != null)
		{
			int px = lg.posX;
			int py = lg.posY;
			
			if(cursor != null)
				cursor.setPosition(px, py);
		}

		if(screenType == 78)
		{
			int idl = -1, idr = -1;
			
			// scroll button frames for the selected entry
			switch(selected.action)
			{
				case 1:
					idl = 348;
					idr = 343;
					break;
				case 2:
					idl = 349;
					idr = 344;
					break;				
				case 3:
					idl = 350;
					idr = 345;
					break;				
				case 4:
					idl = 351;
					idr = 346;
					break;
				case 5:
					idl = 352;
					idr = 347;
					break;
			}
			
			if(prevButton != null)
				prevButton.setAnimation(idl);
			
			if(nextButton != null)
				nextButton.setAnimation(idr);
		}
	}

	public final void addItem(Sprite lgin)
	{
		if(items == null)
			items = new ItemList();

		int size = items.size;
		Sprite lg;
		
		for(int i = 0; i < size; i++)
		{
			if((lg = (Sprite)items.elements[i]).type > lgin.type)
			{
				items.add(lgin);
				return;
			}
		}
		
		items.add(lgin);
	}

	public Sprite nextItem()
	{
		if (items != null)
		{
			if(items.size <= 0)
				return null;

			int i = items.indexOf(selected);
			i++;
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
		BaseMidlet ms = BaseMidlet.instance;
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
		
		if(action == -1)
			ms.closeLayer(this);
		
		if(layer != null)
			ms.openLayer(layer);
	}

	public static Layer createScreen(int action)
	{
		PetsApp ms = (PetsApp)BaseMidlet.instance;
		Screen screen = null;
		
		switch(action)
		{
			case 1:
				if(ms.hasPet())
					ms.executeCommand(362);
				else
					ms.executeCommandFor(38, 362);
				break;
			case 2:
				ms.executeCommandFor(0, 61);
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
				if(PetsApp.shopMode == 2)
				{
					ms.closeShop();
					ms.executeCommand(373);
				}
				else
					ms.openShop();
				break;
		}
		
		return screen;
	}
	
	public static Layer createPopup(int action)
	{
		Screen screen = null;
		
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
