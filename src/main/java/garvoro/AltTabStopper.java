package garvoro;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * Keeps the user on the login screen: from create until stop, a thread cancels Alt and Tab and
 * brings the frame back to the front when the focus has left the program.
 */
public class AltTabStopper implements Runnable {
	private volatile boolean working = true;
	private final JFrame frame;
	private final Robot robot;
	Thread thread;
	
	private AltTabStopper(JFrame frame) throws AWTException {
		this.frame = frame;
		// Throws where there is no screen to send keys to.
		robot = new Robot();
	}
	
	public static AltTabStopper create(JFrame frame) throws AWTException {
		AltTabStopper stopper = new AltTabStopper(frame);
		stopper.thread = new Thread(stopper, "AltTabStopper");
		stopper.thread.setDaemon(true);
		stopper.thread.start();
		return stopper;
	}
	
	/**
	 * Ends the thread and waits for it, so no key is released after this returns.
	 */
	public void stop() {
		working = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	public void run() {
		while(working) {
			robot.keyRelease(KeyEvent.VK_ALT);
			robot.keyRelease(KeyEvent.VK_TAB);
			// Only when no window of ours is active: the login fields sit in the frame's full-screen
			// window, and the frame must not take their keyboard focus.
			EventQueue.invokeLater(() -> {
				if(working && KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == null)
					frame.toFront();
			});
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
