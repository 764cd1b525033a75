// the game mode screen: entry 1 normal (mode 0), entry 2 challenge (mode 1)
public final class TitleScreen extends MenuScreen
{
	public TitleScreen(int layerType)
	{
		super(layerType);
	}

	public final void activateItem(int action)
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;

		if(action > 0)
		{
			app.gameMode = action - 1;
			app.saveGame();
		}

		app.closeLayer(this);
	}
}
