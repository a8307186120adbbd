/*
 * Drives the kiosk end to end through KioskDriver. Each test starts a CemmaController that reads
 * instrument.info from the working folder and asks the server for logins, sessions and remarks. It
 * then types into the login screen, answers the option dialogs and reads back labels, text areas,
 * files and mails. Tests that move or rewrite instrument.info restore it in a finally block,
 * because later tests read the same file. Clock-dependent results, such as log-in stamps and bob's
 * peak-hour permit, are matched by pattern or checked by branching on the current hour.
 */
package garvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalTime;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * What the kiosk does, through the windows that CemmaController builds.
 */
public class CemmaControllerTest extends KioskDriver {
	/**
	 * Matches the stamps the server formats as yyyy-MM-dd HH:mm:ss: four-digit year, two-digit
	 * month and day, then hours, minutes and seconds.
	 */
	static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	
	@Test
	public void startShowsTheInstrumentsAndTheRemarksLeftOnThem() throws Exception {
		start();
		// SEM-1 is the first of the two instruments that instrument.info lists, and it is selected
		// at start.
		assertEquals("SEM-1", CemmaController.selectedInstrument);
		assertEquals(2, controller.login.cbxInstrName.getItemCount());
		assertEquals("TEM-2", controller.login.cbxInstrName.getItemAt(1));
		assertTrue(controller.login.remarksArea.getText().contains("alice : Stage drifts a little above 20kV : 12:01:2026 : 10:15:00"));
		assertTrue(controller.login.isShowing());
		// The stopper starts together with the login screen, so its thread runs before anyone logs
		// in.
		assertTrue(controller.stopper.thread.isAlive());
	}
	
	@Test
	public void withoutInstrumentInfoNoInstrumentIsAvailable() throws Exception {
		// instrument.info is moved aside only for the start. The finally block restores it, so
		// even a failing start cannot leave later tests without the file.
		Path info = Path.of("instrument.info"), away = Path.of("instrument.info.away");
		Files.move(info, away);
		try {
			// selectedInstrument is static, so it is reset here in case an earlier test left SEM-1
			// in it.
			CemmaController.selectedInstrument = "Not Available";
			start();
		} finally {
			Files.move(away, info);
		}
		assertEquals(0, controller.login.cbxInstrName.getItemCount());
		login("alice", "alice123");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("This instrument is not available now."));
		// Enter in the password field logs in the same way.
		JPasswordField password = controller.login.jpwPassWord;
		// A KEY_PRESSED event for VK_ENTER is dispatched straight to the field, so no real
		// keyboard is needed.
		SwingUtilities.invokeLater(() -> password.dispatchEvent(
				new KeyEvent(password, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("This instrument is not available now."));
		// The controller refuses a recorder too, and keeps the login screen for another try.
		SwingUtilities.invokeLater(() -> controller.startRecorder("alice", "Off-Peak", "", "No"));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("This instrument is not available now."));
		assertTrue(controller.login.isShowing());
		assertNull(controller.recorder);
	}
	
	@Test
	public void loginOpensTheRecorderWithTheServersPermissionAndTime() throws Exception {
		start();
		// Yes for operator is chosen before login, and the recorder must carry it over.
		SwingUtilities.invokeAndWait(controller.login.rdbWithOperator_Yes::doClick);
		loginToRecorder("alice", "alice123");
		CemmaTimeRecorder recorder = controller.recorder;
		assertEquals("alice", recorder.valUser.getText());
		assertEquals("SEM-1", recorder.valInstrument.getText());
		// The server returns the permit Off-Peak for alice on SEM-1, and the recorder shows it
		// with " time" added.
		assertEquals("Off-Peak time", recorder.valPermission.getText());
		assertEquals("Yes", recorder.valWithOperator.getText());
		assertTrue(recorder.valLoginTime.getText().matches(STAMP));
		// The auto-logout watch starts together with the recorder.
		assertTrue(controller.autoLogoutThread.isAlive());
	}
	
	@Test
	public void operatorAnswerDoesNotCarryOverToTheNextUser() throws Exception {
		start();
		SwingUtilities.invokeAndWait(controller.login.rdbWithOperator_Yes::doClick);
		// The login screen comes back, cleared, for the next user.
		SwingUtilities.invokeAndWait(controller::startLogin);
		loginToRecorder("alice", "alice123");
		// The recorder shows No, not the Yes clicked before startLogin, which shows that the reset
		// reaches the operator answer.
		assertEquals("No", controller.recorder.valWithOperator.getText());
	}
	
	@Test
	public void loginMistakesAreShownAndKeepTheLoginScreen() throws Exception {
		start();
		// Each mistake brings up a dialog, and answer closes it before the next login is typed.
		login("alice", "");
		assertEquals("Please enter your Username and Password.", answer(JOptionPane.OK_OPTION));
		login("alice", "wrong");
		assertEquals("[Error] Wrong username or password.", answer(JOptionPane.OK_OPTION));
		login("carol", "carol123");
		// carol has no permit for SEM-1 on the server, so login stops at the permission check.
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("[PERMISSION] Your permission for this instrument is not setup yet."));
		assertNull(controller.recorder);
		
		// bob may use SEM-1 in the peak hours only
		int hour = LocalTime.now().getHour();
		// The server refuses a Peak permit before 9 and from 17 on, so which branch runs depends
		// on the hour of the run.
		if(hour >= 9 && hour < 17) {
			loginToRecorder("bob", "bob123");
			assertEquals("Peak time", controller.recorder.valPermission.getText());
		} else {
			login("bob", "bob123");
			assertEquals("[PERMISSION] You have authority to use this intrument only for PEAK time (9AM-5PM).",
					answer(JOptionPane.OK_OPTION));
			assertNull(controller.recorder);
		}
	}
	
	@Test
	public void logoutFillsTheSummaryAndLeadsToTheFeedbackForm() throws Exception {
		start();
		loginToRecorder("alice", "alice123");
		String loginTime = controller.recorder.valLoginTime.getText();
		// NO to With Liquid gives the "without liquid" default remark checked below. YES to the
		// second question opens InstrRemarks.
		logout(JOptionPane.NO_OPTION, JOptionPane.YES_OPTION);
		waitFor(() -> controller.remarks != null && controller.remarks.isShowing());
		InstrRemarks remarks = controller.remarks;
		assertEquals("* Operator: No", remarks.operator.getText());
		assertEquals("* Log In: " + loginTime, remarks.logIn.getText());
		assertTrue(remarks.logOut.getText().matches("\\* Log Out: " + STAMP));
		// Logout follows login within a second or so, and the server divides the elapsed seconds
		// by 3600 to two decimals, which gives 0.00.
		assertEquals("* Time Quantity: 0.00 (hrs)", remarks.timeQuantity.getText());
		assertEquals("Everything works fine (without liquid)", remarks.remarksArea.getText());
		// The recorder is hidden rather than dropped here, which is what AutoLogoutThread.isOpen
		// treats as a closed session.
		assertFalse(controller.recorder.isShowing());
	}
	
	@Test
	public void refusedLogoutIsReported() throws Exception {
		start();
		loginToRecorder("alice", "alice123");
		// The session is closed on the server already, so LOG OUT is refused.
		assertTrue(controller.recorder.sendRequestLogOff(false));
		SwingUtilities.invokeLater(controller.recorder.btnLogout::doClick);
		// Two dialogs follow: first the server's error message, then the kiosk's own failure
		// notice.
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("[Error] No open session of alice on SEM-1"));
		assertEquals("Logout Failed. Please contact to the administrator.", answer(JOptionPane.OK_OPTION));
	}
	
	@Test
	public void submittedFeedbackStandsInTheRemarksOfTheLoginScreen() throws Exception {
		start();
		loginToRecorder("alice", "alice123");
		// YES to With Liquid makes the default remark read "with liquid".
		logout(JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);
		waitFor(() -> controller.remarks != null && controller.remarks.isShowing());
		InstrRemarks remarks = controller.remarks;
		assertEquals("Everything works fine (with liquid)", remarks.remarksArea.getText());
		// nanoTime makes the remark unique, so a remark kept by the server from an earlier run
		// cannot satisfy the check.
		String remark = "Good session " + System.nanoTime();
		SwingUtilities.invokeAndWait(() -> remarks.remarksArea.setText(remark));
		SwingUtilities.invokeLater(remarks.btnSubmit::doClick);
		waitFor(() -> !remarks.isShowing() && controller.login.isShowing()
				&& controller.login.remarksArea.getText().contains("alice : " + remark));
		
		// After a second login reaches the recorder, no thread named AltTabStopper may still be
		// alive, so each stopper started with a login screen has been stopped.
		loginToRecorder("alice", "alice123");
		for(Thread thread : Thread.getAllStackTraces().keySet())
			assertFalse(thread.getName().equals("AltTabStopper") && thread.isAlive());
	}
	
	@Test
	public void problemReportIsPostedAndMailed() throws Exception {
		start();
		loginToRecorder("alice", "alice123");
		// NO to the second question opens the InstrRemarksNo form instead of InstrRemarks.
		logout(JOptionPane.NO_OPTION, JOptionPane.NO_OPTION);
		waitFor(() -> controller.remarksNo != null && controller.remarksNo.isShowing());
		InstrRemarksNo remarksNo = controller.remarksNo;
		// Submitting an empty form is refused with a dialog, and the form stays open.
		SwingUtilities.invokeLater(remarksNo.btnSubmit::doClick);
		assertEquals("please enter something", answer(JOptionPane.OK_OPTION));
		
		// With With Liquid answered No, the kiosk appends " (without liquil)" to the typed text,
		// so the expected remark is built the same way.
		String typed = "Vacuum pump is loud " + System.nanoTime(), remark = typed + " (without liquil)";
		SwingUtilities.invokeAndWait(() -> remarksNo.remarksArea.setText(typed));
		SwingUtilities.invokeLater(remarksNo.btnSubmit::doClick);
		waitFor(() -> controller.login.isShowing() && controller.login.remarksArea.getText().contains("alice : " + remark));
		
		// A one-slot array lets the lambda hand the found mail out of waitFor.
		String[] mail = new String[1];
		// Polls until a mail holding the remark appears in the mail folder.
		waitFor(() -> (mail[0] = mailWith(remark)) != null);
		assertTrue(mail[0].contains("Subject: CEMMA Instrument Feedback"));
		assertTrue(mail[0].contains("To: recipient@mail.example"));
		// The body puts user, instrument and comment on lines of their own, ahead of the date.
		assertTrue(mail[0].contains("Username: alice\nInstrument: SEM-1\nComments: " + remark + "\nDate: "));
	}
	
	/** The mail that the mail server stand-in keeps in target/mail with the remark, if any */
	static String mailWith(String remark) {
		// The folder is resolved against the working folder. If it is missing, listFiles gives
		// null, which counts as no mails, and unreadable files are skipped. CRLF line ends become
		// LF so callers can match on "\n".
		File[] mails = new File("../mail/new").listFiles();
		for(File mail : mails == null ? new File[0] : mails) {
			try {
				String text = Files.readString(mail.toPath()).replace("\r\n", "\n");
				if(text.contains(remark))
					return text;
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	@Test
	public void lastLoggedInRemarkIsPostedForTheCurrentUserAndInstrument() throws Exception {
		start();
		// strUsername is static and the remark forms read it, so setting it chooses whose last
		// log-in is posted.
		CemmaLogin.strUsername = "carol";
		boolean[] sent = new boolean[2];
		// Each form is built and posts on the event thread, and its boolean result goes into sent
		// for the check below.
		SwingUtilities.invokeAndWait(() -> sent[0] = new InstrRemarks(controller).sendRemarkstConfirm(false));
		CemmaLogin.strUsername = "bob";
		SwingUtilities.invokeAndWait(() -> sent[1] = new InstrRemarksNo(controller).sendRemarkstConfirm(false));
		assertTrue(sent[0] && sent[1]);
		String shown = controller.login.remarksArea.getText();
		assertTrue(shown.contains("carol : Last logged-in at"));
		assertTrue(shown.contains("bob : Last logged-in at"));
	}
	
	@Test
	public void adminRewritesInstrumentInfo() throws Exception {
		Path info = Path.of("instrument.info"), kept = Path.of("instrument.info.kept");
		// The file is copied rather than moved, because start must read it. The copy is put back
		// in finally.
		Files.copy(info, kept, StandardCopyOption.REPLACE_EXISTING);
		try {
			start();
			// Even with the password "anything", adminuser gets the administration question.
			login("adminuser", "anything");
			assertEquals("Administration mode?", answer(JOptionPane.YES_OPTION));
			waitFor(() -> controller.admin != null && controller.admin.isShowing());
			CemmaAdmin admin = controller.admin;
			// The admin list offers three instruments while instrument.info names two, so XRD-3
			// comes from outside the file.
			assertEquals(3, admin.model.getSize());
			// Indices 1 and 2 are TEM-2 and XRD-3, as the confirm dialog below shows.
			SwingUtilities.invokeAndWait(() -> admin.list.setSelectedIndices(new int[] {1, 2}));
			SwingUtilities.invokeLater(admin.btnConfirm::doClick);
			assertEquals("Instrument: TEM-2, XRD-3\nCorrect?", answer(JOptionPane.YES_OPTION));
			waitFor(() -> controller.login.isShowing());
			// The file is rewritten with one chosen name per line, each ending in a newline, and
			// the login screen reloads its list from it.
			assertEquals("TEM-2\nXRD-3\n", Files.readString(info));
			assertEquals(2, controller.login.cbxInstrName.getItemCount());
			assertEquals("XRD-3", controller.login.cbxInstrName.getItemAt(1));
			assertFalse(admin.isShowing());
		} finally {
			Files.move(kept, info, StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
	@Test
	public void adminuserWhoDeclinesAdministrationLogsInAsAUser() throws Exception {
		start();
		login("adminuser", "admin123");
		// Declining with NO carries on as a normal login, so the recorder opens under adminuser
		// and no admin window is made.
		assertEquals("Administration mode?", answer(JOptionPane.NO_OPTION));
		waitFor(() -> controller.recorder != null && controller.recorder.isShowing());
		assertEquals("adminuser", controller.recorder.valUser.getText());
		assertNull(controller.admin);
	}
}
