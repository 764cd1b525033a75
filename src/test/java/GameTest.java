import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class GameTest
{
	@Before
	public void startGame() throws Exception
	{
		if(BaseMidlet.instance == null)
			org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "PetsApp" });
		for(int i = 0; i < 100 && (BaseMidlet.instance == null || BaseMidlet.instance.layers.size == 0); i++)
			Thread.sleep(50);
		BaseMidlet.instance.pauseApp();
		Thread.sleep(100);
	}

	@Test
	public void smoke()
	{
		PetsApp app = (PetsApp)BaseMidlet.instance;
		System.out.println("layers " + app.layers.size + " " + app.layers.elements[0] + " w=" + app.screenWidth + " h=" + app.screenHeight + " lh=" + app.renderer.lineHeight);
		app.frame(40);
	}
}
