import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class TrainingTest extends Harness
{
	World world;
	PetAi pet;

	@Before
	public void playANewPet() throws Exception
	{
		world = play();
		pet = world.pet;
	}

	BattleScreen orders()
	{
		press(SELECT);
		return (BattleScreen)top();
	}

	/**
	 * Throws when no row has this answer, so a missing row fails the test instead of reading as
	 * unlocked.
	 */
	static boolean locked(BattleScreen box, int answer)
	{
		for(int i = 0; i < box.companionCount; i++)
			if(box.companionAnswers[i] == answer)
				return box.companionLocked[i];
		throw new AssertionError("no row " + answer);
	}

	static String text(Sprite label)
	{
		// Only an Animation label carries text; any other sprite type makes this cast throw.
		return new String(((Animation)label).text);
	}

	@Test
	public void theOrdersBoxLocksWhatThePetCannotDoNow()
	{
		BattleScreen box = orders();
		assertEquals(80, box.targetId);
		assertEquals(8, box.companionCount);
		assertEquals("Come", text(box.companions[0]));
		assertFalse(locked(box, 0));
		assertTrue(locked(box, 1));
		assertTrue(locked(box, 3));
		assertFalse(locked(box, 5));
		assertTrue(locked(box, 6));
		assertTrue(locked(box, 20));
		// up and down pass over the locked rows
		press(DOWN);
		int row = box.items.indexOf(box.selected);
		assertFalse(box.companionLocked[row]);
		// Every row skipped between the first and the one DOWN landed on must be locked.
		for(int i = 1; i < row; i++)
			assertTrue(box.companionLocked[i]);
		press(UP);
		assertEquals(0, box.items.indexOf(box.selected));
		press(BACK);
		assertSame(world, top());
	}

	@Test
	public void praisingATrickTeachesItUntilTheNextOneOpens()
	{
		for(int n = 1; n <= 4; n++)
		{
			orders();
			choose(5);
			assertSame(world, top());
			assertTrue(runUntil(() -> pet.cooldown > 0 && pet.currentAction == 5, 20000));
			BattleScreen box = orders();
			assertFalse(locked(box, 1));
			assertTrue(locked(box, 3));
			int mood = pet.stats[2];
			choose(1);
			// Each praise adds 102400 up to the 409600 cap: n=1 gives 102400, and n=4 reaches
			// 409600, the learned level.
			assertEquals(Math.min(409600, n * 102400), pet.itemLevels[5]);
			assertTrue(pet.stats[2] > mood);
		}
		// Learning trick 5 fully used up achievement 1, so it cannot be unlocked again.
		assertFalse(app.canUnlockAchievement(1));
		// Trick 6 opens only because trick 5 now stands at 409600.
		assertFalse(locked(orders(), 6));
	}

	@Test
	public void praiseAndScoldStepsFollowEachItemsBonusTypeAndCaps()
	{
		// a habit (bonus type 0): scolding trains it, praise takes it back, never below 0
		pet.currentAction = 13;
		// Without a cooldown no verdict is awaited, so setState would not judge the action.
		pet.cooldown = 30000;
		int mood = pet.stats[2];
		pet.setState(3);
		assertEquals(40960, pet.itemLevels[13]);
		// One scolding of a habit costs 81920 mood while adding 40960 to the habit.
		assertEquals(mood - 81920, pet.stats[2]);
		pet.currentAction = 13;
		pet.setState(1);
		assertEquals(0, pet.itemLevels[13]);
		// a trick: praise trains it up to 100 %, which unlocks its achievement once
		pet.setItemLevel(5, 409600 - 40960);
		pet.currentAction = 5;
		assertTrue(app.canUnlockAchievement(1));
		pet.setState(1);
		assertEquals(409600, pet.itemLevels[5]);
		assertFalse(app.canUnlockAchievement(1));
		// item 22 is praised in the challenge mode, scolded in the normal one
		app.gameMode = 1;
		pet.currentAction = 22;
		pet.cooldown = 30000;
		pet.setState(1);
		assertEquals(102400, pet.itemLevels[22]);
		app.gameMode = 0;
		pet.currentAction = 22;
		pet.setState(3);
		// Scolding adds 40960 on top of the 102400 from praise: 102400 + 40960 = 143360.
		assertEquals(143360, pet.itemLevels[22]);
	}

	@Test
	public void canPerformAndIsItemReadyCases()
	{
		assertTrue(pet.canPerform(0));
		assertFalse(pet.canPerform(4));
		assertFalse(pet.canPerform(2600));
		// no verdict is awaited without a cooldown
		pet.currentAction = 5;
		pet.cooldown = 0;
		assertFalse(pet.canPerform(1));
		pet.cooldown = 1000;
		assertTrue(pet.canPerform(1));
		assertFalse(pet.canPerform(3));
		pet.currentAction = 13;
		assertFalse(pet.canPerform(1));
		assertTrue(pet.canPerform(3));
		app.gameMode = 1;
		pet.currentAction = 22;
		assertTrue(pet.canPerform(1));
		assertFalse(pet.canPerform(3));
		app.gameMode = 0;
		assertFalse(pet.canPerform(1));
		assertTrue(pet.canPerform(3));
		// a trick opens once the one listed before it is learned, and not in a cooldown
		assertFalse(pet.canStartAction(5));
		// With the cooldown of 1000 still set, no trick could start.
		pet.cooldown = 0;
		assertTrue(pet.canStartAction(5));
		// One below 409600 does not count as learned.
		pet.setItemLevel(5, 409599);
		assertFalse(pet.canStartAction(6));
		pet.setItemLevel(5, 409600);
		assertTrue(pet.canStartAction(6));
		assertFalse(pet.canStartAction(7));
		// stroking needs the pet at the hand
		pet.current = world.getItem(2);
		assertTrue(pet.canPerform(2));
		pet.current = world.getItem(4);
		assertFalse(pet.canPerform(2));
	}

	@Test
	public void throwsWithOneGiveCatchesAndFiveStarsOpenTheChallengeMode()
	{
		// the player throws whenever the pet waits at its basket with the ball; boxes are answered
		Pet ball = world.getItem(0);
		int throwsBeforeAStar = 0;
		// Bounded to 270000 frames of 40, so a pet that never earns five stars ends the loop and
		// fails the count check.
		for(int t = 0; t < 10800000 && pet.starCount < 5; t += 40)
		{
			if(top() instanceof BattleScreen)
				press(SELECT);
			else if(pet.held == ball && pet.state == 4)
			{
				press('1');
				if(pet.starCount == 0)
					throwsBeforeAStar++;
			}
			else
				app.frame(40);
		}
		assertEquals(5, pet.starCount);
		// every fifth catch earns a star: the first came from fewer than five throws
		assertTrue(throwsBeforeAStar < 5);
		assertFalse(app.canUnlockAchievement(0x30001));
		assertTrue(app.extrasEnabled);
		press(BACK);
		choose(3);
		assertEquals(2, ((MenuScreen)top()).items.size);
	}

	@Test
	public void drinkingItsFillTwiceEarnsOneReward()
	{
		// left alone, the pet gets thirsty and drinks its fill: the first fill earns nothing yet
		Pet water = world.getItem(4);
		assertTrue(runUntil(() -> pet.current == water && pet.currentPose == 8, 1800000));
		assertTrue(runUntil(() -> pet.current != water, 30000));
		// Allows a tolerance of 4096 around the full 409600.
		assertEquals(409600, pet.stats[1], 4096);
		assertEquals(1, app.getFeedCount());
		// no reward before it is thirsty again; the second fill earns it
		assertTrue(runUntil(() -> boxOnTop(224) || pet.stats[1] < GameTables.statThresholds[1], 2400000));
		assertFalse(boxOnTop(224));
		assertTrue(runUntil(() -> boxOnTop(224), 180000));
		assertEquals(409600, pet.stats[1], 4096);
		press(SELECT);
		press(BACK);
		assertEquals(1, app.getLevel());
		// full, the pet turns to its other wants and earns no more
		assertFalse(runUntil(() -> boxOnTop(224), 300000));
	}

	@Test
	public void theWhiningTipIsShownOnce()
	{
		assertTrue(runUntil(() -> boxOnTop(400), 1800000));
		press(SELECT);
		assertFalse(runUntil(() -> boxOnTop(400), 1200000));
	}

	@Test
	public void theWalkingTipIsShownOnceAndRemembered()
	{
		assertFalse(app.isTipShown(1));
		assertTrue(runUntil(() -> boxOnTop(401), 20000));
		assertEquals("Your pet walks to what it wants most.", text(((BattleScreen)top()).textLabel));
		press(SELECT);
		assertTrue(app.isTipShown(1));
		press(BACK);
		// A refresh must not forget the remembered tip.
		app.refreshPetStatus();
		assertTrue(app.isTipShown(1));
	}

	@Test
	public void aRewardIsAnnouncedThenPlacedOrLeftOut()
	{
		// A count of 1 makes the next fill the rewarded second one; the stat drop makes the pet
		// thirsty at once.
		app.setFeedCount(1);
		pet.addStat(1, -300000);
		assertTrue(runUntil(() -> boxOnTop(224), 60000));
		press(SELECT);
		BattleScreen bonus = (BattleScreen)top();
		assertTrue(bonus.bonusMode);
		assertEquals("Bonus!", text(bonus.headerAnimation));
		assertEquals("Select: place it   Back: later", text(bonus.footerAnimation));
		assertEquals("New in your room: a bone", text(bonus.textLabel));
		press(SELECT);
		Pet bone = world.getItem(3);
		assertSame(world, top());
		assertTrue(bone.visible);
		assertSame(bone, world.placedItem);
		assertTrue(app.isOwned(3));
		assertEquals(1, app.getLevel());
		// the next one is left out with back
		app.setFeedCount(1);
		pet.addStat(1, -300000);
		assertTrue(runUntil(() -> boxOnTop(224), 90000));
		press(SELECT);
		press(BACK);
		assertSame(world, top());
		// Leaving the reward out still marks it owned but does not place it in the room.
		assertFalse(world.getItem(9).visible);
		assertTrue(app.isOwned(9));
	}

	@Test
	public void theStatusScreenShowsEachNeedWithItsNeighbours()
	{
		press('3');
		MenuScreen status = (MenuScreen)top();
		assertEquals(78, status.screenType);
		assertEquals(5, status.items.size);
		// Integer percent: 204800 * 100 / 409600 gives 50.
		assertEquals("Health: " + pet.stats[0] * 100 / 409600 + "%", text(status.selected));
		Sprite prev = null, next = null;
		for(int i = 0; i < status.layers.size; i++)
		{
			Sprite s = (Sprite)status.layers.elements[i];
			if(s.type == 200)
				prev = s;
			else if(s.type == 201)
				next = s;
		}
		// The neighbours wrap, so the first need's previous one is the last, Coins.
		assertEquals("< Coins", text(prev));
		assertEquals("Water >", text(next));
		press(DOWN);
		assertEquals("< Health", text(prev));
		assertEquals("Mood >", text(next));
		press(BACK);
		assertSame(world, top());
	}

	@Test
	public void releasingThePetDeletesItsSave()
	{
		press(BACK);
		assertTrue(app.hasPet());
		choose(2);
		assertEquals(61, ((BattleScreen)top()).targetId);
		choose(1);
		assertFalse(app.hasPet());
		assertEquals(4, ((MenuScreen)top()).items.size);
		press(SELECT);
		assertTrue(top() instanceof World);
	}
}
