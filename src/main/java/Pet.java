// a room item of a kind: 0 ball, 1 home, 2 the player's hand, 3 bone, 4 water, 5 toy corner,
// 7 sick sign, 8 radio, 9 squeaky toy, 10 food, 11 blanket, 12 treat
public final class Pet extends Actor
{
	// the need that makes the pet want an item of each kind, -1 = none
	private static final int[] NEEDS = { 3, -1, -1, 3, 1, -1, -1, -1, 2, 3, 0, 3, 3 };

	public int kind;
	// while above 0 the pet is busy with it
	public int busyTime;
	public int useDuration = 2000;
	// rolling, units a ms
	public int speedX;
	public int speedY;

	public Pet(int kind)
	{
		super(kind);
		this.kind = kind;
	}

	// how much the pet wants it: its attention, or what the pet lacks of the need it meets
	public final int scoreFor(PetAi ai)
	{
		if(!visible)
			return 0;

		int score = attention;
		int need = NEEDS[kind];

		if(need >= 0 && ai.stats[need] < GameTables.statThresholds[need])
			score = Math.max(score, 409600 - ai.stats[need]);

		// the pet brings the ball home
		if(kind == 1 && ai.held != null && ai.held.kind == 0)
			score = Math.max(score, 204800);

		return score;
	}

	// 401 targeted, 402 let go
	public final void sendEvent(int event)
	{
		if(event == 402)
		{
			PetAi ai = ((PetsApp)BaseMidlet.instance).world.pet;

			if(kind == 4 && ai.boosted)
			{
				// it has drunk: it turns to its other wants
				attention = 0;
				ai.boosted = false;
				ai.setDefaultRate(1);
			}
			else if(kind == 5 && ai.statCaps[3] > 0)
			{
				ai.setStatMax(3, 0);
				ai.setDefaultRate(3);
			}
		}
	}

	public final void release()
	{
		attached = false;
		sendEvent(402);
	}

	// used up: it shows its used look
	public final boolean isDepleted()
	{
		return animation != 30 + 2 * kind;
	}

	// the pet has reached it
	public final void onReached()
	{
		World world = ((PetsApp)BaseMidlet.instance).world;
		PetAi ai = world.pet;
		busyTime = useDuration;
		// the pet wants it fully while it uses it
		attention = 409600;

		if(kind == 2)
			attached = true;
		else if(kind == 4)
		{
			// drinks until full
			ai.boosted = true;
			ai.setMode(8);
		}
		else if(kind == 5 && world.placedItem != null && world.placedItem.visible)
		{
			// plays with the new item
			ai.setStatMax(3, 409600);
			ai.setStatRate(3, 20480);
		}
		else if(kind == 11)
			ai.setMode(5);
		else if(NEEDS[kind] > 1)
			ai.addStat(NEEDS[kind], 81920);
	}

	public final void tick(int delta)
	{
		super.tick(delta);

		if(busyTime > 0)
			busyTime -= delta;

		// what the pet wanted fades, 2 % a second
		if(attention > 0)
			attention = Math.max(0, attention - delta * 8);
	}
}
