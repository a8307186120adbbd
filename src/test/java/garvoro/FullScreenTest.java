/*
 * Builds FullScreen on the event thread and checks that FULL WINDOW moves its panel p into
 * windowFullScreen, sized to the screen. It then checks that one click on p returns p to the 400
 * by 400 frame and hides that window. Events are dispatched straight to the components, so no real
 * mouse or keyboard is needed.
 */
package garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FullScreenTest {
	@Test
	public void fullWindowMovesThePanelIntoAScreenSizedWindowAndAClickBringsItBack() throws Exception {
		FullScreen[] made = new FullScreen[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new FullScreen());
		FullScreen frame = made[0];
		assertEquals(new Dimension(400, 400), frame.getSize());
		
		SwingUtilities.invokeAndWait(() -> frame.b.dispatchEvent(new ActionEvent(frame.b, ActionEvent.ACTION_PERFORMED, "FULL WINDOW")));
		assertSame(frame.windowFullScreen, frame.p.getParent());
		assertTrue(frame.windowFullScreen.isShowing());
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), frame.windowFullScreen.getSize());
		
		SwingUtilities.invokeAndWait(() -> frame.p.dispatchEvent(new MouseEvent(frame.p, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false)));
		assertSame(frame, frame.p.getParent());
		assertFalse(frame.windowFullScreen.isShowing());
		frame.dispose();
	}
}
