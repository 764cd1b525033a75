import static org.junit.Assert.*;

import org.junit.Test;

// its own JVM: the MIDlet ends here
public class QuitTest extends Harness
{
	@Test
	public void yesInTheQuitBoxEndsTheMidlet() throws Exception
	{
		start();
		press(BACK);
		// action 1 is Yes in quit box 37.
		choose(1);
		assertTrue(app.exiting);
	}
}
