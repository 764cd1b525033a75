/*
 * Drives the room through Harness: each test starts a fresh pet in a new World, sets its stats or
 * the items' attention, then advances frames with run or runUntil and asserts on the pet's states,
 * stats, position and the box on top. Two tests check sprite sheets and walking speed on their
 * own, apart from the room.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RoomTest extends Harness
{
	/**
	 * Set again before every test, since most tests change the pet's stats or the items in place.
	 */
	World world;
	PetAi pet;

	@Before
	public void playANewPet() throws Exception
	{
		world = play();
		pet = world.pet;
	}

	@Test
	public void playWithoutAPetOpensTheRoomWithAFreshPet()
	{
		assertSame(world, app.world);
		// Kind 3 stays hidden: in the training tests it is the bone that a reward places.
		for(int kind : new int[] { 0, 1, 2, 4, 5, 10 })
			assertTrue(world.getItem(kind).visible);
		assertFalse(world.getItem(3).visible);
		// 327680 is 80 % of the 409600 that the status screen reads as 100 %.
		assertEquals(327680, pet.stats[2], 100);
		assertEquals(0, pet.starCount);
		assertTrue(pet.canStartAction(5));
		app.frame(40);
		// drawn from the sheets: the pet's frame has its five anchors, its marker stands over it
		assertEquals(5, pet.anchorCount());
		// the skin gives the pet its coat: a body pixel has the skin's colour
		javax.microedition.lcdui.Image frame = SpriteSheet.acquire(0, 70, false, (short)-1).frames[0].image;
		int[] pixel = new int[1];
		// Reads the single pixel at x 2, y 18 of the first frame.
		frame.getRGB(pixel, 0, 1, 2, 18, 1, 1);
		assertEquals(0xFFA1887F, pixel[0]);
		assertTrue(pet.screenY > 0);
	}

	@Test
	public void sheetsDecodeTheFramesOfEachSubtypeAndReleaseOnlyTheirOwnEntry()
	{
		// test data 99.bin: sheet 3 with frame 0 of subtype 1, frames 1 and 2 of subtype 2, frame 1 on frame 0's image
		SpriteSheet two = SpriteSheet.acquire(99, 0, false, (short)2);
		// A sheet acquired for subtype 2 leaves frame 0, which belongs to subtype 1, without an
		// image.
		assertNull(two.frames[0].image);
		assertNotNull(two.frames[1].image);
		SpriteSheet one = SpriteSheet.acquire(99, 0, false, (short)1);
		assertNotNull(one.frames[0].image);
		assertNull(one.frames[2].image);
		SpriteSheet.release(one);
		// Releasing subtype 1 keeps subtype 2's cached entry, so acquiring it again gives the same
		// instance.
		assertSame(two, SpriteSheet.acquire(99, 0, false, (short)2));
	}

	@Test
	public void aWalkerKeepsItsSpeedWhenItsFrameTurnsInATick()
	{
		// the pet's sheet turns its frame every 150 ms, inside some of the 40 ms ticks
		Actor walker = new Actor(0);
		walker.setAnimation(0, 70, false);
		walker.moveBy(100 << 12, 0, 0, 28672);
		for(int i = 0; i < 10; i++)
			walker.tick(40);
		// Each 40 ms tick moves 28672 * 40 / 100 = 11468, so ten ticks give 114680 even across
		// frame turns.
		assertEquals(10 * (28672 * 40 / 100), walker.posX);
	}

	@Test
	public void needsFallAtTheirRates()
	{
		pet.onEnter();
		int[] before = pet.stats.clone();
		// 10240 ms is 256 ticks of 40 ms.
		run(10240);
		// Per tick, (-54 * 40) >> 10 floors -2.1 to -3, so health falls by 768.
		assertEquals(before[0] + 256 * ((-54 * 40) >> 10), pet.stats[0]);
		// Mood falls by (-14080 >> 10) = -14 per tick, 3584 in all.
		assertEquals(before[2] + 256 * ((-352 * 40) >> 10), pet.stats[2]);
		assertEquals(before[4], pet.stats[4]);
	}

	@Test
	public void aThirstyPetWalksToTheWaterAndDrinksItsFill()
	{
		pet.addStat(1, -300000);
		// Dropping thirst below its threshold raises event bit 1 << 24.
		assertTrue((app.events & 16777216) != 0);
		Pet water = world.getItem(4);
		assertTrue(runUntil(() -> pet.current == water && pet.state == 3, 10000));
		assertTrue(runUntil(() -> pet.currentPose == 8, 20000));
		// the room showed the event's message and forgot it
		assertEquals(0, app.events & 16777216);
		// The pet keeps drinking until water is full at 409600.
		assertTrue(runUntil(() -> pet.stats[1] >= 409600, 30000));
		assertTrue(runUntil(() -> pet.current != water, 5000));
	}

	@Test
	public void aWeakPetCarriesTheFoodAndEatsIt()
	{
		pet.addStat(0, -200000);
		int weak = pet.stats[0];
		Pet food = world.getItem(10);
		assertTrue(runUntil(() -> pet.held == food, 60000));
		assertTrue(runUntil(() -> pet.animation == 3, 10000));
		assertTrue(runUntil(() -> !food.visible, 5000));
		assertTrue(pet.stats[0] > weak + 150000);
		// the bowl is filled again, in its place
		run(21000);
		assertTrue(food.visible);
	}

	@Test
	public void theBallIsCarriedHomeAndThrown()
	{
		Pet ball = world.getItem(0);
		// Raising the ball's attention and clearing item 2's makes the ball the pet's strongest
		// want.
		ball.attention = 409600;
		world.getItem(2).attention = 0;
		assertTrue(runUntil(() -> pet.held == ball, 20000));
		assertTrue(runUntil(() -> pet.state == 4, 20000));
		// The pet's span overlaps item 1's span horizontally.
		assertTrue(pet.left <= world.getItem(1).right && world.getItem(1).left <= pet.right);
		press('1');
		assertNull(pet.held);
		// A throw gives the ball back its attention, within 8192.
		assertEquals(409600, ball.attention, 8192);
		int x = ball.posX, y = ball.posY;
		run(1000);
		assertTrue(ball.posX != x || ball.posY != y);
	}

	@Test
	public void aWeakPetWaitingAtItsBasketDropsTheBallForTheRevive()
	{
		world.getItem(0).attention = 409600;
		world.getItem(2).attention = 0;
		assertTrue(runUntil(() -> pet.state == 4, 40000));
		pet.addStat(0, -409600);
		assertTrue(runUntil(() -> boxOnTop(65), 20000));
		assertNull(pet.held);
	}

	@Test
	public void theBlanketPutsThePetToSleep()
	{
		Pet blanket = world.getItem(11);
		blanket.visible = true;
		blanket.attention = 409600;
		world.getItem(2).attention = 0;
		assertTrue(runUntil(() -> pet.current == blanket && pet.state == 1, 20000));
		assertTrue(runUntil(() -> pet.currentPose == 14, 5000));
		// carried, it makes the pet sleepy within six seconds
		assertTrue(runUntil(() -> pet.held == blanket, 5000));
		// 6100 ms leaves a few ticks of slack over six seconds.
		assertTrue(runUntil(() -> app.isTipShown(15), 6100));
	}

	@Test
	public void aPetAtZeroHealthIsOfferedTheReviveAtItsBasket()
	{
		pet.addStat(0, -409600);
		assertTrue(pet.needsReset);
		// A pet at zero health is offered the revive, box 65, at its basket.
		assertTrue(runUntil(() -> boxOnTop(65), 30000));
		BattleScreen box = (BattleScreen)top();
		assertEquals(65, box.targetId);
		assertTrue(world.getItem(7).visible);
		int coins = pet.stats[4];
		choose(1);
		assertSame(world, top());
		assertEquals(409600, pet.stats[0], 100);
		// The revive costs 122880 coins.
		assertEquals(coins - 122880, pet.stats[4], 100);
		assertFalse(pet.needsReset);
		assertFalse(world.getItem(7).visible);
	}

	@Test
	public void backSavesAndContinueBringsThePetBack()
	{
		pet.addStat(2, -100000);
		pet.starCount = 3;
		pet.setItemLevel(5, 204800);
		int mood = pet.stats[2];
		press(BACK);
		MenuScreen menu = (MenuScreen)top();
		assertEquals(68, menu.screenType);
		assertEquals(5, menu.items.size);
		press(SELECT);
		assertEquals(362, ((BattleScreen)top()).targetId);
		choose(39);
		PetAi back = ((World)top()).pet;
		assertNotSame(pet, back);
		// Mood may drift a little across the save and the menu frames, hence 400 of slack.
		assertEquals(mood, back.stats[2], 400);
		assertEquals(3, back.starCount);
		assertEquals(204800, back.itemLevels[5]);
		assertEquals(pet.posX, back.posX);
		press(BACK);
		press(SELECT);
		// Answer 38 starts over instead, so the trick level saved earlier is gone.
		choose(38);
		assertEquals(0, ((World)top()).pet.itemLevels[5]);
	}
}
