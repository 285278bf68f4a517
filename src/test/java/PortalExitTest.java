/*
 * Starts the emulated MIDlet, presses down then select on the portal menu, and waits until a
 * different MIDlet is current.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PortalExitTest {
	@Test
	public void exitQuitsTheMidlet() throws Exception {
		final WRAPPER midlet = Emulator.start();
		MenuCanvas menu = Emulator.await(MenuCanvas.class);
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		Emulator.until("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
