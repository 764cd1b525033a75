/*
 * Drives the menus with Harness key presses from a fresh start with no save. It checks selection
 * and wrap-around, the text pager's page markers, and the credits, game mode and quit screens. It
 * also covers the shop entry and the pause of the frame loop when the canvas is hidden. Screens
 * are told apart by their screenType or targetId.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenusTest extends Harness
{
	@Before
	public void setUp() throws Exception
	{
		start();
	}

	@Test
	public void mainMenuStartsOnFirstEntryAndWraps()
	{
		MenuScreen menu = (MenuScreen)top();
		assertEquals(68, menu.screenType);
		assertEquals(1, selectedAction());
		assertEquals(menu.selected.posX, menu.cursor.posX);
		assertEquals(menu.selected.posY, menu.cursor.posY);
		// no pet: release is hidden; no shop: the shop entry is hidden
		assertEquals(4, menu.items.size);
		// Up from the first entry wraps to the last one, action 5.
		press(UP);
		assertEquals(5, selectedAction());
		press(DOWN);
		assertEquals(1, selectedAction());
		press(DOWN);
		assertEquals(3, selectedAction());
		// the entries below the hidden one moved up into its place
		assertEquals(52 << 12, menu.selected.posY);
	}

	@Test
	public void textPagerTurnsPagesAndShowsItsMarkers()
	{
		choose(4);
		assertEquals(71, ((MenuScreen)top()).screenType);
		choose(1);
		EffectScreen pager = (EffectScreen)top();
		Bubble down = null, up = null;
		for(int i = 0; i < pager.layers.size; i++)
		{
			Sprite s = (Sprite)pager.layers.elements[i];
			if(s.type == 7005)
				down = (Bubble)s;
			else if(s.type == 7004)
				up = (Bubble)s;
		}
		assertTrue(down.visible);
		assertFalse(up.visible);
		int pages = 0;
		// Counts presses until the down marker hides on the last page; the bound of 20 ends the
		// loop if it never hides.
		while(down.visible && pages < 20)
		{
			press(DOWN);
			pages++;
		}
		assertTrue(pages >= 1 && pages < 20);
		assertTrue(up.visible);
		// A further press on the last page stays there.
		press(DOWN);
		assertFalse(down.visible);
		for(int i = 0; i < pages; i++)
			press(UP);
		assertFalse(up.visible);
		assertTrue(down.visible);
		press(BACK);
		assertEquals(71, ((MenuScreen)top()).screenType);
		// controls and about open texts 263 and 264, each on a page of its own
		choose(2);
		assertTrue(top() instanceof EffectScreen);
		press(BACK);
		// One press closes the text and one closes the help menu, so entry 5 is chosen on the main
		// menu.
		press(BACK);
		choose(5);
		assertTrue(top() instanceof EffectScreen);
	}

	@Test
	public void aTextOfMoreThanSixteenPagesPagesToItsEndAndBack() throws Exception
	{
		java.lang.reflect.Field texts = BaseMidlet.class.getDeclaredField("texts");
		texts.setAccessible(true);
		// A text is read first, then text 9000, made of 400 short lines, is put straight into the
		// private table of loaded texts.
		BaseMidlet.loadTextData(0);
		((java.util.Hashtable)texts.get(null)).put(Integer.valueOf(9000), new String(new char[400]).replace("\0", "line\n").getBytes());
		app.openLayer(new EffectScreen(9000, 262));
		EffectScreen pager = (EffectScreen)top();
		// Elements 3 and 2 of the layout are the down and up markers.
		Sprite down = (Sprite)pager.layers.elements[3], up = (Sprite)pager.layers.elements[2];
		int pages = 0;
		while(down.visible && pages < 100)
		{
			press(DOWN);
			pages++;
		}
		assertTrue(pages > 16 && pages < 100);
		for(int i = 0; i < pages; i++)
			press(UP);
		assertFalse(up.visible);
		assertTrue(down.visible);
	}

	@Test
	public void creditsSelectDoesNothingAndBackCloses()
	{
		choose(4);
		choose(3);
		MenuScreen credits = (MenuScreen)top();
		assertEquals(70, credits.screenType);
		press(SELECT);
		assertSame(credits, top());
		press(BACK);
		assertEquals(71, ((MenuScreen)top()).screenType);
	}

	@Test
	public void gameModeHidesChallengeUntilExtrasAndSavesTheChoice()
	{
		choose(3);
		MenuScreen modes = (MenuScreen)top();
		assertTrue(modes instanceof TitleScreen);
		assertEquals(1, modes.items.size);
		Sprite label = null;
		for(int i = 0; i < modes.layers.size; i++)
		{
			Sprite s = (Sprite)modes.layers.elements[i];
			if(s.type == 2 && s.action == 0)
				assertFalse(s.visible);
			if(s.type == 3)
				label = s;
		}
		// The label sits 16 pixels above its layout place of 104.
		assertEquals((104 - 16) << 12, label.posY);
		// Select calls activateItem with action 1, so mode 0 is saved and the screen closes.
		press(SELECT);
		assertEquals(68, ((MenuScreen)top()).screenType);
		assertEquals(0, app.getGameMode());

		app.extrasEnabled = true;
		app.openLayer(new TitleScreen(75));
		assertEquals(2, ((MenuScreen)top()).items.size);
		choose(2);
		assertEquals(1, app.getGameMode());
		// Only the field is changed; refreshPetStatus reads mode 1 back from the save.
		app.gameMode = 0;
		app.refreshPetStatus();
		assertEquals(1, app.getGameMode());
	}

	@Test
	public void quitBoxIsCentredAndNoClosesIt()
	{
		press(BACK);
		BattleScreen box = (BattleScreen)top();
		assertEquals(37, box.targetId);
		assertEquals(2, box.companionCount);
		// Centred means the left margin is half of what the box leaves of the width; the 4096
		// tolerance is one pixel in 20.12 units.
		assertEquals((app.screenWidth << 12) - box.boundsWidth, box.boundsOrigin[0] * 2, 4096);
		assertEquals((app.screenHeight << 12) - box.boundsHeight, box.boundsOrigin[1] * 2, 4096);
		// Action 0 answers no.
		choose(0);
		assertEquals(68, ((MenuScreen)top()).screenType);
		assertFalse(app.exiting);
	}

	@Test
	public void shopEntryOpensAndCancelsTheRequest()
	{
		PetsApp.shopMode = 2;
		app.showMainMenu();
		assertEquals(5, ((MenuScreen)top()).items.size);
		choose(6);
		assertEquals(373, ((BattleScreen)top()).targetId);
		assertEquals(1, PetsApp.shopMode);
		press(SELECT);
		// no Shop-URL property here: the shop is off
		choose(6);
		assertEquals(0, PetsApp.shopMode);
	}

	@Test
	public void hidingTheCanvasPausesTheFrameLoop() throws Exception
	{
		// showNotify lets the frame loop run on its own, so the key is handled and cleared without
		// a call to frame.
		app.canvas.showNotify();
		app.onKeyPressed(DOWN);
		Thread.sleep(400);
		assertEquals(0, app.keys);
		assertEquals(3, selectedAction());
		// After hideNotify the same key goes unhandled, and the selection stays on action 3.
		app.canvas.hideNotify();
		Thread.sleep(200);
		app.onKeyPressed(DOWN);
		Thread.sleep(400);
		assertEquals(3, selectedAction());
	}
}
