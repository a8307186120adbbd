/*
 * Drives the screens of an instrument login station. The constructor loads the instrument name
 * into the static selectedInstrument and builds the login window, and start shows that window.
 * startAdmin, setRemarks, setRemarksNo and startRecorder each open their screen and then hide the
 * login through stopLogin. stopAdmin, closeRemarks, stopRecorder and autoLogout clear a screen
 * reference and call startLogin, which hides the admin and recorder windows and recreates the
 * stopper. Each recording session also launches an auto-logout worker thread that can end the
 * session through autoLogout.
 */
package garvoro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.UnsupportedLookAndFeelException;

public class CemmaController {
	public final String InfoFileName = "res/instrument.info";
	
	CemmaLogin login;
	CemmaAdmin admin;
	CemmaTimeRecorder recorder;
	/**
	 * A marker for no valid instrument; isInstrumentAvailable compares against it exactly.
	 * loadInstrumentInfo replaces it only when the server accepts the loaded name.
	 */
	static String selectedInstrument = "Not Available";
	InstrRemarks remarks;
	InstrRemarksNo remarksNo;
	
	AltTabStopper stopper;
	
	String username;
	
	/**
	 * One worker object is reused across sessions, while a new Thread is made for each session.
	 */
	AutoLogoutThread autoLogout = null;
	Thread autoLogoutThread;
	/**
	 * 
	 * Manage threads for CemmaLogin, CemmaAdmin, and CemmaTimeRecorder
	 * 
	 */
	
	public CemmaController() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		loadInstrumentInfo(); // Instrument loading

		// Built after loading, so the login window receives the loaded name.
		login	= new CemmaLogin(selectedInstrument, this);
	}
	
	public void start() {
		startLogin();
	}
	
	/* All process of control should be declared as each methods */
	public void startLogin() {
		// Hiding the other windows first leaves the login as the only visible screen.
		if(admin != null) {
			admin.setVisible(false);
			admin = null;
		}
		if(recorder != null) {
			recorder.setVisible(false);
			recorder = null;
		}
		
		login.start(selectedInstrument);
		
		// A login screen started twice keeps one stopper running.
		if(stopper != null)
			stopper.stop();
		try {
			// If creation throws, only a stack trace is printed.
			stopper = AltTabStopper.create(login);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopLogin() {
		login.setVisible(false);
		stopper.stop();
	}
	
	public void startAdmin() {
		/**
		 * Admin part to change the selected instrument
		 */
		admin = new CemmaAdmin(selectedInstrument, this);
		// The admin window is shown before the login is hidden.
		admin.setVisible(true);
		
		stopLogin();
	}
	
	public void setRemarks (String username, String startTime, boolean submittedRemark, boolean liquid) {
		remarks = new InstrRemarks(username, selectedInstrument, this, liquid);
		remarks.setVisible(true);
		
		stopLogin();
	}
	
	public void setRemarksNo (String username, String startTime, boolean submittedRemark, boolean liquid) {
		remarksNo = new InstrRemarksNo(username, selectedInstrument, this, liquid);
		remarksNo.setVisible(true);
		
		stopLogin();
	}
	
	public void closeRemarks() {
		remarks = null;
		startLogin();
	}
	
	public void stopAdmin() {
		admin = null;
		startLogin();
	}
	
	/**
	 * User login with the time for the selected instrument
	 */
	public void startRecorder(String username, String permission, String startTime, String withOperator) {
		if(isInstrumentAvailable()){
			recorder	= new CemmaTimeRecorder(username, selectedInstrument, permission, withOperator, startTime, this);
			recorder.setVisible(true);
			
			login.setVisible(false);
			if(autoLogout == null)
				autoLogout = new AutoLogoutThread(this);
			// The flag is reset and a fresh Thread wraps the worker, because a Thread object can
			// be started only once.
			autoLogout.continueThread = true;
			autoLogoutThread = new Thread(autoLogout);
			autoLogoutThread.start();
			
			stopLogin();
		}
		else{
			JOptionPane.showMessageDialog(null, "This instrument is not available now.\nPlease contact to the administrator.", "Login Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void autoLogout(){
		if(recorder!=null) {
			// The recorder logs off with the flag set to true before the login screen returns.
			recorder.sendRequestLogOff(true);
			recorder.setVisible(false);
		}
		recorder = null;
		startLogin();
	}
	
	public void stopRecorder() {
		recorder = null;
		startLogin();
	}
	
	public void setThisInstrument(){
		login.setInstrument();
	}
	
	public boolean isInstrumentAvailable (){
		if(selectedInstrument.equals("Not Available"))
			return false;
		else 
			return true;
	}
	
	/* Load the instrument information */
	public void loadInstrumentInfo() {
		BufferedReader	in;
		String			loadedInstrument;
		
		try {
			// Only the first line is read, so when several instruments were saved, only the first
			// one counts. A missing file prints a trace and keeps the marker.
			in	= new BufferedReader(new FileReader(new File("instrument.info")));
			loadedInstrument	= in.readLine();
			// An empty file gives null, which makes URLEncoder throw inside isValidInstrumentName;
			// that exception is caught and the check returns false.
			if(isValidInstrumentName(loadedInstrument))
				selectedInstrument = loadedInstrument;
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isValidInstrumentName(String loadedInstrument){
		boolean result = false;
		
		String data;
		try {
			// Builds the form body, for example "Ion Mill" becomes "inst=Ion+Mill".
			data = URLEncoder.encode("inst", "UTF-8") + "=" + URLEncoder.encode(loadedInstrument, "UTF-8");
		
			URL url = new URL("http://lab-server.example/app/checkInstrName.php");
			URLConnection conn;
			conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));	
			// Parse the response
			String line;
			String[] params;
			if((line = rd.readLine())!=null){
				params = line.split("&");
				// Checking status information
				if (params[0].split("=")[0].equals("status") && params[0].split("=")[1].equals("OK")) {
				
					result = true;
				}
			}
			wr.close();
			rd.close();
		} catch (Exception ee) {
			result = false;
		}
		
		return result;
	}
	
	public static void main(String[] args)
			throws UnsupportedLookAndFeelException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		
		CemmaController controller = new CemmaController();
		controller.start();
	}
}
