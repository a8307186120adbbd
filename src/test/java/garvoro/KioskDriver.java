package garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Drives the kiosk as a user would: starts it as main does, clicks on the event thread and answers
 * its dialogs. The tests run in target/kiosk, a copy of res/, with the stand-ins of stubs/ up.
 */
public abstract class KioskDriver {
	CemmaController controller;
	
	CemmaController start() throws Exception {
		controller = new CemmaController();
		controller.start();
		return controller;
	}
	
	@After
	public void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			if(controller != null && controller.stopper != null)
				controller.stopper.stop();
			for(Window window : Window.getWindows())
				window.dispose();
		});
	}
	
	/** Types the user's details into the login screen and presses LOGIN */
	void login(String username, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			controller.login.txfID.setText(username);
			controller.login.jpwPassWord.setText(password);
		});
		SwingUtilities.invokeLater(controller.login.btnLogin::doClick);
	}
	
	void loginToRecorder(String username, String password) throws Exception {
		login(username, password);
		waitFor(() -> controller.recorder != null && controller.recorder.isShowing() && !controller.login.isShowing());
	}
	
	/** Presses LOG OUT and answers the two feedback questions */
	void logout(int withLiquid, int ableToUse) throws Exception {
		SwingUtilities.invokeLater(controller.recorder.btnLogout::doClick);
		assertEquals("With Liquid?", answer(withLiquid));
		assertEquals("Were you able to use this instrument today?", answer(ableToUse));
	}
	
	/** Waits for a dialog, answers it with option and returns its message */
	static String answer(int option) throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		waitFor(() -> (pane[0] = showingPane()) != null);
		String message = pane[0].getMessage().toString();
		SwingUtilities.invokeLater(() -> pane[0].setValue(option));
		waitFor(() -> !pane[0].isShowing());
		return message;
	}
	
	static JOptionPane showingPane() {
		for(Window window : Window.getWindows())
			if(window instanceof JDialog && window.isShowing()
					&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
				return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
		return null;
	}
	
	/** Checks the condition on the event thread, where the kiosk changes its windows */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		boolean[] met = new boolean[1];
		while(true) {
			SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
			if(met[0])
				return;
			if(System.currentTimeMillis() > end)
				fail("Timed out");
			Thread.sleep(50);
		}
	}
}
