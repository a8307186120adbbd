/*
 * Starts a stopper on a bare frame and checks that stop leaves its thread dead, since stop joins
 * the thread before it returns.
 */
package garvoro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;

import org.junit.Test;

public class AltTabStopperTest {
	@Test
	public void stopEndsTheThread() throws Exception {
		AltTabStopper stopper = AltTabStopper.create(new JFrame());
		assertTrue(stopper.thread.isAlive());
		stopper.stop();
		assertFalse(stopper.thread.isAlive());
	}
}
