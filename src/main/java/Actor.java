/*
 * Holds a room object's place, its floor box and its frame-by-frame animation from a sprite sheet.
 * setAnimation takes a sheet and recomputes the box from its first frame. Each tick then steps
 * through the frame delays, asks advanceAnimation at the last frame whether to loop, and moves any
 * walk started by moveBy toward its target. paint draws nothing until setAnimation has given it a
 * frame.
 */
import javax.microedition.lcdui.Graphics;

// anything in the room: animated from sprite sheets, moves, has states; positions in room units (20.12)
public class Actor extends Sprite
{
	public int state;
	public int savedState;
	public int gridWidth = 1;
	public int gridHeight = 1;
	public int indicator;
	public int indicatorDefault;
	// how much the pet wants it, 0..409600
	public int attention;
	public boolean highlighted;
	public int heightOffset;
	public int animation;
	public boolean flipped;
	public boolean looping = true;
	public boolean settled;
	public boolean carried;
	public boolean attached;
	public int posZ;
	// its box on the room's floor
	public int left;
	public int right;
	public int top;
	public int bottom;
	public int[] point = new int[2];
	// the registered commands: {id, textId, 1 = item}
	public ItemList commands = new ItemList();
	private SpriteSheet sheet;
	private int skin;
	private int frame;
	private int frameTime;
	private boolean stopped;
	private boolean moving;
	private int speed;
	private int[] target = new int[3];

	public Actor(int type)
	{
		this.type = type;
	}

	/**
	 * Also rebuilds the floor box. With a 20-pixel frame whose origin is 5 pixels in, left is posX
	 * minus 5 pixels, or minus 15 when flipped, and right is 20 pixels further on. Top sits
	 * gridHeight times 4 pixels above the feet. Sprite's two-argument setPosition leaves the box
	 * alone.
	 */
	public final void setPosition(int x, int y, int z)
	{
		posX = x;
		posY = y;
		posZ = z;
		left = posX - ((flipped ? frameWidth() - originX() : originX()) << 12);
		right = left + (frameWidth() << 12);
		bottom = posY;
		top = posY - (gridHeight << 14);
	}

	// walks there over the next ticks, speed in units per 100 ms
	public final void moveBy(int dx, int dy, int dz, int speed)
	{
		// The target is counted from the current place, so a second call before arrival aims from
		// wherever the actor has got to.
		target[0] = posX + dx;
		target[1] = posY + dy;
		target[2] = posZ + dz;
		this.speed = speed;
		moving = true;
	}

	public final void stopMoving()
	{
		moving = false;
	}

	// sprite sheet anim; skin -1 = keep, 0 = none
	public final void setAnimation(int anim, int skin, boolean flipped)
	{
		if(skin >= 0)
			this.skin = skin;

		// The old sheet is released before the new one is acquired; setPosition below recomputes
		// the box for frame 0 of the new sheet.
		if(sheet != null)
			SpriteSheet.release(sheet);

		sheet = SpriteSheet.acquire(anim, this.skin, false, (short)-1);
		animation = anim;
		this.flipped = flipped;
		frame = 0;
		frameTime = 0;
		stopped = false;
		setPosition(posX, posY, posZ);
	}

	private final FrameDef frameDef()
	{
		return sheet != null && frame < sheet.frameCount ? sheet.frames[frame] : null;
	}

	public final int animationDuration()
	{
		int duration = 0;

		for(int i = 0; sheet != null && i < sheet.frameCount; i++)
			duration += sheet.frames[i].delay;

		return duration;
	}

	// the animation reached its end: loop or stop; true = it goes on
	public boolean advanceAnimation()
	{
		if(looping)
			frame = 0;

		return looping;
	}

	public final void getAnchor(int i, int[] point)
	{
		FrameDef def = frameDef();

		if(def != null && i < def.pointCount)
		{
			point[0] = def.anchors[i].x;
			point[1] = def.anchors[i].y;
		}
	}

	public final int anchorCount()
	{
		FrameDef def = frameDef();
		return def != null ? def.pointCount : 0;
	}

	public final int frameWidth()
	{
		FrameDef def = frameDef();
		return def != null ? def.width : 0;
	}

	public final int originX()
	{
		FrameDef def = frameDef();
		return def != null ? def.left : 0;
	}

	public final int originY()
	{
		FrameDef def = frameDef();
		return def != null ? def.top : 0;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setSubState(int state)
	{
		this.state = state;
	}

	public void tick(int delta)
	{
		FrameDef def;
		int elapsed = delta;

		// Uses up delta across as many frames as it covers. With 100 ms delays, frameTime 80 and
		// delta 50, 20 ms finish the frame and 30 ms carry into the next. A frame with delay 0 is
		// held.
		while(!stopped && (def = frameDef()) != null && def.delay > 0 && frameTime + delta >= def.delay)
		{
			delta -= def.delay - frameTime;
			frameTime = 0;

			if(frame + 1 < sheet.frameCount)
				frame++;
			else
			{
				SpriteSheet playing = sheet;

				// It stops only when advanceAnimation declined and left the same sheet on its last
				// frame; an override that started another animation keeps playing. Only
				// setAnimation clears stopped.
				if(!advanceAnimation() && playing == sheet && frameTime == 0 && frame + 1 == sheet.frameCount)
					stopped = true;
			}
		}

		frameTime += delta;

		if(moving)
		{
			// Uses the whole delta, not what the frames left over. Each axis moves toward its
			// target and is clamped there: speed 4096 over 40 ms gives 1638 units.
			int step = speed * elapsed / 100;
			int[] place = { posX, posY, posZ };

			for(int i = 0; i < 3; i++)
				place[i] = place[i] < target[i] ? Math.min(place[i] + step, target[i]) : Math.max(place[i] - step, target[i]);

			moving = place[0] != target[0] || place[1] != target[1] || place[2] != target[2];
			setPosition(place[0], place[1], place[2]);
		}
	}

	public void onEnter()
	{
	}

	// its saved place; false when there is no save
	public boolean loadFromStore(int slot)
	{
		int[] place = ((PetsApp)BaseMidlet.instance).getPlace(slot);

		if(place == null)
			return false;

		setPosition(place[0], place[1], 0);
		return true;
	}

	public final void registerAction(int id, int textId)
	{
		commands.add(new int[] { id, textId, 0 });
	}

	public final void registerItem(int id, int textId)
	{
		commands.add(new int[] { id, textId, 1 });
	}

	/**
	 * True for an id registered either way, as action or item.
	 */
	public boolean canStartAction(int id)
	{
		for(int i = 0; i < commands.size; i++)
		{
			if(((int[])commands.elements[i])[0] == id)
				return true;
		}

		return false;
	}

	public void paint(Graphics g)
	{
		FrameDef def = frameDef();

		if(def == null)
			return;

		SpriteRenderer.drawFrame(g, def, screenX, screenY + heightOffset, flipped);

		if(highlighted)
		{
			g.setColor(0xFF0000);
			// The box sits one pixel clear of the frame on each side, since drawRect spans its
			// width plus one pixel.
			g.drawRect((screenX >> 12) - def.left - 2, ((screenY + heightOffset) >> 12) - def.top - 2, def.width + 3, def.height + 3);
		}
	}
}
