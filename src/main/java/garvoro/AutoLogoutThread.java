package garvoro;

import javax.swing.SwingUtilities;

/**
 * Logs off a recorder session that lasts past sessionLimit. Each run watches the session that is
 * open when it starts and ends as soon as that session is over, so a later user is never logged
 * off by it.
 */
public class AutoLogoutThread implements Runnable {
	/** How long a session may last, in milliseconds (12 hours) */
	static long sessionLimit = 12 * 60 * 60 * 1000L;
	
	CemmaController controller;
	/** Set to true by the controller before each run; false once the run has ended */
	boolean continueThread = false;
	
	public AutoLogoutThread(CemmaController controller) {
		this.controller = controller;
	}
	
	public void run() {
		CemmaTimeRecorder session = controller.recorder;
		long deadline = System.currentTimeMillis() + sessionLimit;
		
		try {
			while(isOpen(session) && System.currentTimeMillis() < deadline)
				Thread.sleep(200);
			// Checked again on the event thread, where LOG OUT changes the recorder.
			SwingUtilities.invokeAndWait(() -> {
				if(isOpen(session))
					controller.autoLogout();
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		continueThread = false;
	}
	
	/**
	 * LOG OUT hides the recorder, and the next login drops or replaces it.
	 */
	private boolean isOpen(CemmaTimeRecorder session) {
		return session != null && controller.recorder == session && session.isVisible();
	}
}
