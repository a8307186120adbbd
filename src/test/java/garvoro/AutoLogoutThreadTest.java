/*
 * Shortens the static AutoLogoutThread.sessionLimit so the session watch acts within seconds. One
 * test lets a session run past the limit and expects the kiosk to log it off. The other ends a
 * session with LOG OUT, then checks that neither that session nor the next one is touched. Every
 * test shares the static limit, so restoreLimit puts the saved 12-hour value back after each test.
 */
package garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class AutoLogoutThreadTest extends KioskDriver {
	static final long LIMIT = AutoLogoutThread.sessionLimit;
	
	@After
	public void restoreLimit() {
		AutoLogoutThread.sessionLimit = LIMIT;
	}
	
	@Test
	public void sessionPastTheLimitIsLoggedOff() throws Exception {
		// At 1.5 s, the watch, which polls every 200 ms, logs off soon after the deadline, well
		// inside waitFor's 15 s.
		AutoLogoutThread.sessionLimit = 1500;
		start();
		loginToRecorder("alice", "alice123");
		CemmaTimeRecorder recorder = controller.recorder;
		waitFor(() -> controller.login.isShowing());
		assertNull(controller.recorder);
		assertFalse(recorder.isShowing());
		// The server answered the logoff of this very session.
		assertEquals("* Log In: " + recorder.valLoginTime.getText(), CemmaTimeRecorder.logIn);
		controller.autoLogoutThread.join(2000);
		assertFalse(controller.autoLogout.continueThread);
	}
	
	@Test
	public void sessionEndedByLogoutAndTheNextSessionAreLeftAlone() throws Exception {
		AutoLogoutThread.sessionLimit = 4000;
		start();
		loginToRecorder("alice", "alice123");
		// This is close to the first watch's own deadline, which is a little earlier because its
		// run began before this line.
		long deadline = System.currentTimeMillis() + AutoLogoutThread.sessionLimit;
		Thread firstWatch = controller.autoLogoutThread;
		Thread.sleep(1000);
		logout(JOptionPane.NO_OPTION, JOptionPane.YES_OPTION);
		waitFor(() -> controller.remarks != null && controller.remarks.isShowing());
		SwingUtilities.invokeLater(controller.remarks.btnSubmit::doClick);
		waitFor(() -> controller.login.isShowing());
		firstWatch.join(2000);
		assertFalse(firstWatch.isAlive());
		
		loginToRecorder("alice", "alice123");
		CemmaTimeRecorder next = controller.recorder;
		// Sleeps until 300 ms past that deadline. The second session's watch started at the later
		// login and still has about 3 s left, so a logoff here could only come from the first
		// watch.
		Thread.sleep(deadline + 300 - System.currentTimeMillis());
		assertSame(next, controller.recorder);
		assertTrue(next.isShowing());
	}
}
