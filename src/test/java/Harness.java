import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;
import javax.microedition.rms.RecordStore;

// starts PetsApp in MicroEmulator (headless, system class loader), stops its frame loop and
// drives frames and keys by hand; each test starts from the main menu with no save
public class Harness
{
	static final int UP = -1, DOWN = -2, SELECT = -5, BACK = -7;
	static PetsApp app;

	static void start() throws Exception
	{
		if(app == null)
		{
			// started once per JVM; later tests reuse the running app.
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "PetsApp" });

			// waits up to 10 s for the first layer.
			for(int i = 0; i < 200 && (BaseMidlet.instance == null || BaseMidlet.instance.layers.size == 0); i++)
				Thread.sleep(50);

			app = (PetsApp)BaseMidlet.instance;
		}

		// the frame loop stops; the sleep lets it finish its frame.
		app.pauseApp();
		Thread.sleep(100);
		app.keys = 0;
		app.exiting = false;
		PetsApp.shopMode = 0;
		// a blank save: the game record with the items owned at start, no pet
		try
		{
			RecordStore.deleteRecordStore("pets");
		}
		catch(Exception e)
		{
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for(int i = 0; i < 11; i++)
			out.writeInt(i == 5 ? 0x437 : 0);
		RecordStore store = RecordStore.openRecordStore("pets", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		// the empty second record means no pet.
		store.addRecord(new byte[0], 0, 0);
		store.closeRecordStore();
		app.refreshPetStatus();
		app.showMainMenu();
	}

	// play from the main menu: a new pet in the room
	static World play() throws Exception
	{
		start();
		press(SELECT);
		return (World)top();
	}

	static void press(int keyCode)
	{
		app.onKeyPressed(keyCode);
		// each press runs one 40 ms frame.
		app.frame(40);
	}

	static void run(int ms)
	{
		runUntil(() -> false, ms);
	}

	// runs frames until the condition holds (false after ms), answering tip boxes with OK
	static boolean runUntil(BooleanSupplier condition, int ms)
	{
		// time counts in 40 ms frames, not the wall clock.
		for(int t = 0; t < ms; t += 40)
		{
			if(condition.getAsBoolean())
				return true;
			// boxes with id 400 or more are tips.
			if(top() instanceof BattleScreen && ((BattleScreen)top()).targetId >= 400)
				press(SELECT);
			else
				app.frame(40);
		}
		return condition.getAsBoolean();
	}

	static Layer top()
	{
		return (Layer)app.layers.elements[app.layers.size - 1];
	}

	// box id is open on top
	static boolean boxOnTop(int id)
	{
		return top() instanceof BattleScreen && ((BattleScreen)top()).targetId == id;
	}

	static int selectedAction()
	{
		return ((MenuScreen)top()).selected.action;
	}

	// presses down until the entry with this action is selected
	static void choose(int action)
	{
		// after 20 presses it selects whatever is on.
		for(int i = 0; i < 20 && selectedAction() != action; i++)
			press(DOWN);
		press(SELECT);
	}
}
