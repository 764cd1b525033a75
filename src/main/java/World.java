import javax.microedition.lcdui.Graphics;

// the room with the pet; room units are display units (20.12), y the floor's depth, z the height
public final class World extends Layer
{
	/**
	 * kind 6 has no item: items[6] stays null, so loops go through KINDS and getItem(6) gives
	 * null.
	 */
	private static final int[] KINDS = { 0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 11, 12 };
	// where each kind of item stands (pixels)
	private static final int[][] PLACES = { { 60, 124 }, { 24, 72 }, { 150, 162 }, { 112, 150 }, { 150, 72 }, { 88, 60 }, { 0, 0 }, { 24, 150 }, { 160, 112 }, { 40, 112 }, { 120, 90 }, { 60, 84 }, { 88, 140 } };
	/**
	 * the pet is nudged back inside this box; FLOOR lies within it.
	 */
	private static final int[] ROOM = { 8 << 12, 48 << 12, 168 << 12, 172 << 12 };
	// where items may lie: the pet can reach them there
	private static final int[] FLOOR = { 20 << 12, 60 << 12, 160 << 12, 170 << 12 };
	public PetAi pet;
	public Sprite placedItem;
	private Pet[] items = new Pet[13];
	private Bubble marker;
	private Actor front;
	private byte[] message;
	private int messageTime;
	private int foodTime;
	// the paint order: items, the pet and its marker, with their depths
	private Sprite[] order = new Sprite[KINDS.length + 2];
	private int[] depth = new int[KINDS.length + 2];

	public World(boolean fresh)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		app.world = this;

		for(int i = 0; i < KINDS.length; i++)
		{
			int kind = KINDS[i];
			Pet item = items[kind] = new Pet(kind);
			item.setAnimation(30 + 2 * kind, 0, false);
			item.setPosition(PLACES[kind][0] << 12, PLACES[kind][1] << 12, 0);
			item.visible = app.isOwned(kind);
		}

		pet = new PetAi(this);
		pet.setAnimation(0, 70, false);

		// default place and every need at 327680, 80% of the full 409600.
		if(fresh || !pet.loadFromStore(0))
		{
			pet.setPosition(88 << 12, 110 << 12, 0);

			for(int i = 0; i < 5; i++)
				pet.setStat(i, 327680);

			pet.resetRates();
		}
		else
		{
			for(int i = 0; i < 27; i++)
				pet.setItemLevel(i, app.getItemLevel(i));
		}

		pet.initialize();
		pet.onEnter();
		marker = new Bubble();
		marker.frameId = 61;
		pet.handleEvent(marker, 407);
		footerAnimation = new Animation();
		footerAnimation.setAnimation(16);
		footerAnimation.setPosition(2 << 12, (app.screenHeight - app.renderer.lineHeight) << 12);
		footerAnimation.width = app.screenWidth << 12;
		footerAnimation.height = app.renderer.lineHeight << 12;
	}

	public final Pet getItem(int kind)
	{
		return kind >= 0 && kind < items.length ? items[kind] : null;
	}

	// the visible item the pet wants most
	public final Pet findTarget()
	{
		Pet best = null;
		// only scores above 0 win; null when nothing is wanted.
		int bestScore = 0;

		for(int i = 0; i < KINDS.length; i++)
		{
			int score = items[KINDS[i]].scoreFor(pet);

			if(score > bestScore)
			{
				best = items[KINDS[i]];
				bestScore = score;
			}
		}

		return best;
	}

	public final boolean isAvailable(Pet item)
	{
		return item.visible;
	}

	public final boolean isOccupied(Actor item)
	{
		return item == pet.held;
	}

	public final void useItem(Pet item)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		item.attention = 0;

		if(item.kind == 1 && pet.needsReset)
			app.executeCommand(65);
	}

	public final void removeItem(int kind)
	{
		Pet item = getItem(kind);

		if(item != null)
			item.visible = false;
	}

	public final void consumeFood()
	{
		items[10].visible = false;
		foodTime = 0;
		// half of a full need
		pet.addStat(0, 204800);
	}

	public final void bringToFront(Actor actor)
	{
		front = actor;
	}

	public final int[] toScreen(int x, int y)
	{
		return new int[] { x, y };
	}

	public final int[] toWorld(int x, int y)
	{
		return new int[] { x, y };
	}

	// throws it: it rolls that way (units a ms), bounces off the walls and slows down
	public static final void scatter(Pet item, int dx, int dy, int dz, int speed)
	{
		// example: dx 4096 and speed 4096 give a speed of 2048.
		item.speedX = dx * speed >> 13;
		item.speedY = dy * speed >> 13;
		item.posZ += dz;
	}

	public final void handleInput()
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		int keys = app.keys;

		if((keys & 0x90020) != 0) // select
			app.executeCommand(80);
		else if((keys & 0x60000) != 0) // back
		{
			app.saveGame();
			app.showMainMenu();
		}
		else if((keys & 0x2) != 0) // 1: throw the ball
			pet.handleEvent(null, 405);
		else if((keys & 0x8) != 0) // 3: status
		{
			MenuScreen status = new MenuScreen(78);
			app.openLayer(status);

			for(int i = 0; i < status.items.size; i++)
			{
				Animation row = (Animation)status.items.elements[i];
				int need = row.action - 1;
				// a need of 204800 shows as 50%.
				row.setAnimationData((new String(BaseMidlet.loadTextData(330 + need)) + ": " + pet.stats[need] * 100 / 409600 + "%").getBytes(), false);
			}
		}
	}

	public final void tick(int delta)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;

		for(int i = 0; i < KINDS.length; i++)
		{
			Pet item = items[KINDS[i]];
			item.tick(delta);
			// the next place is taken before the bounce; a turned speed only counts from the next
			// tick.
			int x = item.posX + item.speedX * delta;
			int y = item.posY + item.speedY * delta;

			if(x < FLOOR[0] || x > FLOOR[2])
				item.speedX = -item.speedX;

			if(y < FLOOR[1] || y > FLOOR[3])
				item.speedY = -item.speedY;

			// the thrown ball rolls on while the pet waits for it at its basket; the rest slows down
			if(pet.state != 4 || item == pet.held)
			{
				// a 40 ms tick keeps 96% of the speed.
				item.speedX = item.speedX * (1000 - delta) / 1000;
				item.speedY = item.speedY * (1000 - delta) / 1000;
			}

			item.setPosition(x, y, item.posZ);

			// the held item follows the pet, so only the others are kept on the floor.
			if(item != pet.held)
				item.setPosition(Math.min(Math.max(item.posX, FLOOR[0]), FLOOR[2]), Math.min(Math.max(item.posY, FLOOR[1]), FLOOR[3]), item.posZ);
		}

		pet.tick(delta);

		// the pet waits at its basket while it wants it and is not weak; then it drops the ball, or goes
		if(pet.state == 4 && (items[1].attention == 0 || pet.needsReset))
		{
			if(pet.held != null)
				pet.handleEvent(null, 403);
			else
				pet.setCurrentActor(1, 0, null);
		}

		if(pet.isOutside(ROOM))
			pet.nudgeInside(ROOM);

		for(int i = 0; i < KINDS.length; i++)
		{
			Pet item = items[KINDS[i]];

			// boxes whose edges touch count as a hit.
			if(item.visible && item != pet.held && pet.left <= item.right && item.left <= pet.right && pet.top <= item.bottom && item.top <= pet.bottom)
				pet.onActorHit(item);
		}

		if(pet.needsReset)
			items[7].visible = true;

		// the bowl is filled again
		if(!items[10].visible && (foodTime += delta) > 20000)
		{
			items[10].visible = true;
			items[10].setPosition(PLACES[10][0] << 12, PLACES[10][1] << 12, 0);
		}

		// the message of each raised event bit, one at a time
		if(messageTime > 0)
			messageTime -= delta;
		else if(app.events != 0)
		{
			int bit = 0;

			// lowest raised bit first; events != 0 ends this loop. Its text is 600 + bit.
			while((app.events & (1 << bit)) == 0)
				bit++;

			app.events &= ~(1 << bit);
			showMessage(BaseMidlet.loadTextData(600 + bit));
		}
	}

	public final void showMessage(byte[] text)
	{
		message = text;
		messageTime = 2500;
	}

	public final void hideCursor()
	{
		footerAnimation.visible = false;
	}

	// back on top; after the bonus box its item is placed beside the toy corner unless it was skipped
	public final void showCursor(int shown)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		footerAnimation.visible = true;

		// only once the bonus box is gone; rewardItem is cleared even when the item was skipped.
		if(app.rewardItem >= 0 && app.bonus == null)
		{
			Pet item = getItem(app.rewardItem);

			if(!app.bonusSkipped)
			{
				item.visible = true;
				// 16 pixels right of item 5
				item.setPosition(items[5].posX + (16 << 12), items[5].posY, 0);
				placedItem = item;
			}

			app.rewardItem = -1;
		}
	}

	public final void paint(Graphics g)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		g.setColor(0xA5D6A7);
		g.fillRect(0, 0, app.screenWidth, app.screenHeight);
		g.setColor(0xD7CCC8);
		g.fillRect(0, 0, app.screenWidth, 40);

		// in depth order: items, the pet and its marker
		int n = 0;

		// one pass past the last kind adds the pet.
		for(int i = 0; i <= KINDS.length; i++)
		{
			Actor actor = i < KINDS.length ? items[KINDS[i]] : pet;
			// height lifts the drawing.
			int[] place = toScreen(actor.posX, actor.posY - actor.posZ);
			actor.screenX = place[0];
			actor.screenY = place[1];
			order[n] = actor;
			// 1 << 22 draws the front actor after any whose top is less than 1024 pixels lower.
			depth[n++] = actor.top + (actor == front ? 1 << 22 : 0);
		}

		order[n] = marker;
		depth[n++] = marker.depth;

		// insertion sort; equal depths keep their order, items before the pet.
		for(int i = 1; i < n; i++)
		{
			for(int j = i; j > 0 && depth[j - 1] > depth[j]; j--)
			{
				Sprite s = order[j];
				order[j] = order[j - 1];
				order[j - 1] = s;
				int d = depth[j];
				depth[j] = depth[j - 1];
				depth[j - 1] = d;
			}
		}

		for(int i = 0; i < n; i++)
		{
			if(order[i].visible)
				order[i].paint(g);
		}

		if(messageTime > 0 && message != null)
		{
			app.drawPanel(g, 4, 4, app.screenWidth - 8, app.renderer.lineHeight * 2 + 4);
			// 257 has bit 0x100, so lines break at spaces; colour 0 is black.
			app.renderer.render(g, 6, 6, app.screenWidth - 12, app.renderer.lineHeight * 2, 257, message, 0, 0, -1, false, null);
		}

		super.paint(g);
	}
}
