/*
 * Runs the game over the layer loop: it starts at the main menu, opens numbered boxes and acts on
 * their answers, and keeps progress in the record store "pets", with record 1 for the game and
 * record 2 for the pet. The private fields mirror those records field by field. refreshPetStatus
 * reads them back, saveProgress copies the live pet into them and writes record 2, and saveGame
 * does the same and then writes record 1. A reward is built by prepareReward and opened only when
 * box 224 is answered. Owned items, tips and achievements are kept as bit sets.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// the game: menus, boxes, the room, the save
public final class PetsApp extends BaseMidlet
{
	// 0 no shop, 1 available, 2 a request waiting
	public static int shopMode;
	public World world;
	public int gameMode;
	public boolean extrasEnabled;
	// raised event bits, each shown by the room once
	public int events;
	public int rewardItem = -1;
	// the bonus box waiting for box 224 to close
	public BattleScreen bonus;
	public boolean bonusSkipped;

	// the game's save
	private int level;
	private int feedCount;
	private int score;
	private int careScore;
	private int owned;
	private int tipsShown;
	private int[] achievements = new int[4];
	// the pet's save
	private boolean petSaved;
	private int[] stats = new int[5];
	private int statCap;
	private int starCount;
	private int[] place = new int[2];
	private int[] itemLevels = new int[27];

	protected final void start()
	{
		// The shop is offered only when the descriptor has a Shop-URL property.
		shopMode = getAppProperty("Shop-URL") != null ? 1 : 0;
		showMainMenu();
	}

	public final void showMainMenu()
	{
		closeAll();
		openLayer(new MenuScreen(68));
	}

	private final void closeAll()
	{
		world = null;

		// Each call closes the current top layer, so the layer beneath is told before it is closed
		// in turn.
		while(layers.size > 0)
			closeLayer((Layer)layers.elements[layers.size - 1]);
	}

	// opens box id with its choices
	public final void executeCommand(int id)
	{
		BattleScreen box = new BattleScreen(id, id, null);

		switch(id)
		{
			case 37:
			case 65:
				box.addCompanion(1, 1);
				box.addCompanion(2, 0);
				break;
			case 61:
				box.addCompanion(1, 1);
				box.addCompanion(2, 2);
				break;
			case 362:
				box.addCompanion(4, 39);
				box.addCompanion(5, 38);
				break;
			case 80:
				// the pet's registered actions and items, locked where it can't now
				PetAi pet = world.pet;

				for(int i = 0; i < pet.commands.size; i++)
				{
					int[] command = (int[])pet.commands.elements[i];

					if(command[1] != 0)
					{
						// The lock is stored at companionCount before addCompanion runs, so it
						// marks the entry about to be added. Entries with command[2] 0 are checked
						// with canPerform and the rest with canStartAction, and commands whose
						// command[1] is 0 are left out.
						box.companionLocked[box.companionCount] = command[2] == 0 ? !pet.canPerform(command[0]) : !pet.canStartAction(command[0]);
						box.addCompanion(command[1], command[0]);
					}
				}
				break;
			default:
				box.addCompanion(3, 1);
				break;
		}

		openLayer(box);
	}

	// carries out an answer to box id
	public final void executeCommandFor(int answer, int id)
	{
		// This needs at least one open layer. The top is closed only when it is the box for this
		// same id.
		Layer top = (Layer)layers.elements[layers.size - 1];

		if(top instanceof BattleScreen && ((BattleScreen)top).targetId == id)
			closeLayer(top);

		switch(id)
		{
			case 37:
				if(answer == 1)
					exit();
				break;
			case 362:
				closeAll();
				// Answer 38 opens the room with true, and any other answer with false.
				openLayer(new World(answer == 38));
				break;
			case 61:
				// Answer 0 reopens the same box; answer 1 writes an empty pet record, which marks
				// that there is no pet, and returns to the menu.
				if(answer == 0)
					executeCommand(61);
				else if(answer == 1)
				{
					write(2, new byte[0]);
					showMainMenu();
				}
				break;
			case 65:
				if(answer == 1)
					world.pet.onRevive();
				break;
			case 80:
				world.pet.setState(answer);
				break;
			case 224:
				if(bonus != null)
				{
					BattleScreen box = bonus;
					// Cleared before opening, so a second answer to box 224 opens nothing.
					bonus = null;
					openLayer(box);
				}
				break;
		}
	}

	public final void drawPanel(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0xFFF8E1);
		g.fillRect(x, y, w, h);
		g.setColor(0x5D4037);
		// The border is drawn at w - 1 by h - 1 so it stays inside the filled area.
		g.drawRect(x, y, w - 1, h - 1);
	}

	// asks the phone to open the shop page
	public final void openShop()
	{
		String url = getAppProperty("Shop-URL");

		if(url == null)
		{
			shopMode = 0;
			return;
		}

		try
		{
			// In MIDP, true means the MIDlet must exit before the request is carried out, so mode
			// 2 records that a request is waiting.
			if(platformRequest(url))
				shopMode = 2;
		}
		catch(Exception e)
		{
		}
	}

	public final void closeShop()
	{
		try
		{
			// In MIDP an empty URL cancels any pending request.
			platformRequest("");
		}
		catch(Exception e)
		{
		}

		shopMode = 1;
	}

	public final int getGameMode()
	{
		return gameMode;
	}

	public final boolean canUnlockAchievement(int id)
	{
		// The high 16 bits pick the achievement word and the low 16 bits are a mask; true while
		// any masked bit is still unset. For example 0x30001 checks bit 0 of achievements[3], the
		// bit that turns on the extras.
		return (achievements[id >> 16] & id & 0xFFFF) != (id & 0xFFFF);
	}

	public final void unlockAchievement(int id)
	{
		achievements[id >> 16] |= id & 0xFFFF;
		extrasEnabled = (achievements[3] & 1) != 0;
		// Every unlock saves at once.
		saveGame();
	}

	// each tip once
	public final void showTip(int n)
	{
		if(isTipShown(n))
			return;

		// The bit is set before the box opens, so tip n appears once and uses box 400 + n; for
		// example tip 2 opens box 402.
		tipsShown |= 1 << n;
		executeCommand(400 + n);
	}

	public final boolean isTipShown(int n)
	{
		return (tipsShown & 1 << n) != 0;
	}

	public final void raiseEvent(int bits)
	{
		events |= bits;
	}

	public final void addScore(int points)
	{
		score += points;
	}

	public final void addCareScore(int points)
	{
		careScore += points;
	}

	// a message: trick learned
	public final void onItemMaxed(int item)
	{
		// Walks to the -1 row; an item not in the list shows nothing. The message is text 320
		// followed by the trick's name.
		for(int i = 0; GameTables.itemList[i][0] > -1; i++)
		{
			if(GameTables.itemList[i][0] == item)
				world.showMessage((new String(loadTextData(320)) + new String(loadTextData(GameTables.itemList[i][1]))).getBytes());
		}
	}

	public final void showScreen(int id)
	{
		executeCommand(id);
	}

	public final void setRewardItem(int item)
	{
		rewardItem = item;
		bonusSkipped = false;
	}

	// the bonus box, opened when box 224 closes
	public final void prepareReward()
	{
		// The box text is text 225 followed by text 500 + rewardItem. level rises when the box is
		// built, before it is shown.
		bonus = new BattleScreen(225, 225, (new String(loadTextData(225)) + new String(loadTextData(500 + rewardItem))).getBytes());
		bonus.bonusMode = true;
		level++;
	}

	public final void unlockItem(int item)
	{
		owned |= 1 << item;
	}

	public final void skipBonus()
	{
		bonusSkipped = true;
	}

	public final boolean isOwned(int item)
	{
		return (owned & 1 << item) != 0;
	}

	public final int getFeedCount()
	{
		return feedCount;
	}

	public final void setFeedCount(int count)
	{
		feedCount = count;
	}

	// the row of GameTables.levelRewards: rewards given so far, the last one repeating
	public final int getLevel()
	{
		// For example a level of 7 gives row 4.
		return Math.min(level, GameTables.levelRewards.length - 1);
	}

	public final boolean hasPet()
	{
		return petSaved;
	}

	public final int getStat(int i)
	{
		return stats[i];
	}

	public final int getStatCap()
	{
		return statCap;
	}

	public final int getStarCount()
	{
		return starCount;
	}

	public final int getItemLevel(int i)
	{
		return itemLevels[i];
	}

	public final int[] getPlace(int slot)
	{
		// Only slot 0 has a place, and only while a pet is saved.
		return slot == 0 && petSaved ? place : null;
	}

	// re-reads the save: record 1 the game, record 2 the pet (empty: no pet)
	public final void refreshPetStatus()
	{
		// These are the defaults kept when there is no save or reading fails; 0x437 sets bits 0,
		// 1, 2, 4, 5 and 10.
		owned = 0x437;
		petSaved = false;

		try
		{
			RecordStore store = RecordStore.openRecordStore("pets", true);

			// Fewer than two records means no save. Fields are read in the same order saveGame and
			// saveProgress write them.
			if(store.getNumRecords() >= 2)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				gameMode = in.readInt();
				level = in.readInt();
				feedCount = in.readInt();
				score = in.readInt();
				careScore = in.readInt();
				owned = in.readInt();
				tipsShown = in.readInt();

				for(int i = 0; i < 4; i++)
					achievements[i] = in.readInt();

				byte[] pet = store.getRecord(2);
				// An empty pet record means no pet.
				petSaved = pet != null && pet.length > 0;

				if(petSaved)
				{
					in = new DataInputStream(new ByteArrayInputStream(pet));

					for(int i = 0; i < 5; i++)
						stats[i] = in.readInt();

					statCap = in.readInt();
					starCount = in.readInt();
					place[0] = in.readInt();
					place[1] = in.readInt();

					for(int i = 0; i < 27; i++)
						itemLevels[i] = in.readInt();
				}
			}

			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}

		// Derived the same way as in unlockAchievement: from bit 0 of achievements[3].
		extrasEnabled = (achievements[3] & 1) != 0;
	}

	// the pet
	public final void saveProgress()
	{
		// With no room open there is no pet to save.
		if(world == null)
			return;

		PetAi pet = world.pet;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			// Each write also refreshes the cached field, so the getters return what was just
			// saved.
			for(int i = 0; i < 5; i++)
				out.writeInt(stats[i] = pet.stats[i]);

			// Only the first stat cap is saved.
			out.writeInt(statCap = pet.statCaps[0]);
			out.writeInt(starCount = pet.starCount);
			out.writeInt(place[0] = pet.posX);
			out.writeInt(place[1] = pet.posY);

			for(int i = 0; i < 27; i++)
				out.writeInt(itemLevels[i] = pet.itemLevels[i]);
		}
		catch(Exception e)
		{
		}

		petSaved = true;
		write(2, bytes.toByteArray());
	}

	// the pet and the game
	public final void saveGame()
	{
		saveProgress();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);

		try
		{
			out.writeInt(gameMode);
			out.writeInt(level);
			out.writeInt(feedCount);
			out.writeInt(score);
			out.writeInt(careScore);
			out.writeInt(owned);
			out.writeInt(tipsShown);

			for(int i = 0; i < 4; i++)
				out.writeInt(achievements[i]);
		}
		catch(Exception e)
		{
		}

		write(1, bytes.toByteArray());
	}

	private final void write(int record, byte[] data)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("pets", true);

			// Adds empty records until ids 1 and 2 both exist, since setRecord needs an existing
			// id; in a new store the first record id is 1.
			while(store.getNumRecords() < 2)
				store.addRecord(new byte[0], 0, 0);

			store.setRecord(record, data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}

		// An empty pet record clears petSaved, the same way refreshPetStatus reads it.
		if(record == 2 && data.length == 0)
			petSaved = false;
	}
}
