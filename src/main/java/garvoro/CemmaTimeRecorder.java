/*
 * Shows a small undecorated, non-resizable window near the bottom-right corner listing the current
 * session's user, instrument, permission, operator choice and login time, with a single log-out
 * button. Pressing the button posts a logout to the server through sendRequestLogOff. On an OK
 * reply the server's operator, login, logout and hour figures are stored in static strings, which
 * InstrRemarks reads when it builds its form. Two yes/no dialogs then choose which controller
 * remarks call to make. The constructor must run init before start, because start registers the
 * listener on the button that init creates.
 */
package garvoro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.json.JSONObject;

public class CemmaTimeRecorder extends JFrame implements ActionListener, FocusListener {
	
	private static final long serialVersionUID = 1L;
	JPanel panel;
	JLabel lblUser, lblInstrument, lblPermission, lblWithOperator, lblLoginTime;
	JLabel valUser, valInstrument, valPermission, valWithOperator, valLoginTime;
	JButton btnLogout;
	CemmaController controller = null;
	/**
	 * The four static summary strings stay null until a logout gets an OK reply; each holds a
	 * ready-to-display line such as "* Operator: " followed by the server value.
	 */
	static String operator = null;
	static String logOut = null;
	static String logIn = null;
	static String timeQuantity = null;
	
	public CemmaTimeRecorder(String username, String instrument, String permission, String withOperator, String startTime, CemmaController controller) {
		this.controller = controller;
		setTitle("CEMMA Instrument Time Recorder");
		setSize(430, 270);
		// With no close action and no title bar, the log-out button is the only control this
		// window offers for hiding it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setUndecorated(true);
		panel = new JPanel();
		panel.setLayout(null);
		
		//Position the app on the right bottom of the screen
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getSize returns the 430x270 set just above, so the corner offset is computed from the
		// final frame size.
		Dimension frmSize = this.getSize();
		int xPos = (int)(scrSize.getWidth() - frmSize.getWidth());
		int yPos = (int)(scrSize.getHeight() - frmSize.getHeight());
		// On a 1920x1080 screen x = 1920-430 = 1490 and y = 1080-270 = 810, so the frame lands at
		// (1440, 760), 50 px in from both edges.
		setLocation(xPos-50,yPos-50);
		setResizable(false);
		
		init(username, instrument, permission, withOperator, startTime);
		// start shows the frame from inside the constructor, before the panel is attached to the
		// content pane below.
		start();
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		
	}
	
	public void init(String username, String instrument, String permission, String withOperator, String startTime) {
		//Username
		lblUser = new JLabel("Username : ");
		lblUser.setFont(new Font("", Font.PLAIN, 15));
		lblUser.setBounds(60, 40, 150, 20);
		panel.add(lblUser);
		
		valUser = new JLabel(username);
		valUser.setFont(new Font("", Font.PLAIN, 15));
		valUser.setBounds(190, 40, 200, 20);
		panel.add(valUser);
		
		//Instrument
		lblInstrument = new JLabel("Instrument : ");
		lblInstrument.setFont(new Font("", Font.PLAIN, 15));
		lblInstrument.setBounds(60, 60, 150, 20);
		panel.add(lblInstrument);
		
		valInstrument = new JLabel(instrument);
		valInstrument.setFont(new Font("", Font.PLAIN, 15));
		valInstrument.setBounds(190, 60, 200, 20);
		panel.add(valInstrument);
		
		//Permission
		lblPermission = new JLabel("Permission : ");
		lblPermission.setFont(new Font("", Font.PLAIN, 15));
		lblPermission.setBounds(60, 80, 150, 20);
		panel.add(lblPermission);
		
		valPermission = new JLabel("-");
		// Only the exact strings "Peak" and "Off-Peak" are recognised; any other value shows
		// "Error", and a null permission throws here.
		if(permission.equals("Peak"))
			valPermission.setText("Peak time");
		else if(permission.equals("Off-Peak"))
			valPermission.setText("Off-Peak time");
		else
			valPermission.setText("Error");
		valPermission.setFont(new Font("", Font.PLAIN, 15));
		valPermission.setBounds(190, 80, 200, 20);
		panel.add(valPermission);
		
		//With Operator
		lblWithOperator = new JLabel("With Operator?: ");
		lblWithOperator.setFont(new Font("", Font.PLAIN, 15));
		lblWithOperator.setBounds(60, 100, 150, 20);
		panel.add(lblWithOperator);
		
		valWithOperator = new JLabel(withOperator);
		valWithOperator.setFont(new Font("", Font.PLAIN, 15));
		valWithOperator.setBounds(190, 100, 200, 20);
		panel.add(valWithOperator);
		
		//Log In Time
		lblLoginTime = new JLabel("Log-In Time : ");
		lblLoginTime.setFont(new Font("", Font.PLAIN, 15));
		lblLoginTime.setBounds(60, 120, 150, 20);
		panel.add(lblLoginTime);
		
		valLoginTime = new JLabel(startTime);
		valLoginTime.setFont(new Font("", Font.PLAIN, 15));
		valLoginTime.setForeground(Color.BLUE);
		valLoginTime.setBounds(190, 120, 200, 20);
		panel.add(valLoginTime);
		
		//Log out button
		btnLogout = new JButton();
		btnLogout.setText("LOG OUT");
		btnLogout.setFont(new Font("", Font.BOLD, 15));
		btnLogout.setBounds(60, 160, 300, 50);
		panel.add(btnLogout);
	}
	
	public void start() {
		btnLogout.addActionListener(this);
		setVisible(true);
	}

	
	/**
	 * The window is hidden after logout returns, whether or not the server accepted the logout.
	 */
	public void actionPerformed(ActionEvent e) {
		logout();
		this.setVisible(false);
	}
	
	public void logout() {
		//send Log Off request to the server
		if(sendRequestLogOff(false)) {
			if(JOptionPane.showConfirmDialog(this, "With Liquid?", "Feedback", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
				if(JOptionPane.showConfirmDialog(this, "Were you able to use this instrument today?", "Feedback", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					controller.setRemarks(valUser.getText(), valLoginTime.getText(), true, true);

				} else {
					controller.setRemarksNo(valUser.getText(), valLoginTime.getText(), true, true);

				}
			} else {
				if(JOptionPane.showConfirmDialog(this, "Were you able to use this instrument today?", "Feedback", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					controller.setRemarks(valUser.getText(), valLoginTime.getText(), true, false);
				} else {
					controller.setRemarksNo(valUser.getText(), valLoginTime.getText(), true, false);

				}
			}
		} else {
			// Reached whenever sendRequestLogOff returns false, including after it has already
			// shown its own error dialog.
			JOptionPane.showMessageDialog(this, "Logout Failed. Please contact to the administrator.", "Log-out Failed", JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/*
	 * Notify the server that a log-off has occurred
	 * Return: if server operation was successful : true / else: false 
	 */
	public boolean sendRequestLogOff(boolean auto) {
		try {
			/*Do HTTP POST Request*/
			//logout post
			URL url = new URL("http://timerecorder.example/app/logout.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			//data
			String loginDate = valLoginTime.getText().split(" ")[0];
			String loginTime = valLoginTime.getText().split(" ")[1];
			
			// The body is form-encoded with keys usr, inst, wop, date and time. The operator value
			// comes from the static CemmaLogin.strWithOperator, not from the label shown on
			// screen.
			String data = URLEncoder.encode("usr","UTF-8")+"="+URLEncoder.encode(valUser.getText(),"UTF-8");//username
			data += "&"+URLEncoder.encode("inst","UTF-8")+"="+URLEncoder.encode(valInstrument.getText(),"UTF-8");//instrument
			data += "&"+URLEncoder.encode("wop","UTF-8")+"="+URLEncoder.encode(CemmaLogin.strWithOperator,"UTF-8");//with operator
			data += "&"+URLEncoder.encode("date","UTF-8")+"="+URLEncoder.encode(loginDate,"UTF-8");
			data += "&"+URLEncoder.encode("time","UTF-8")+"="+URLEncoder.encode(loginTime,"UTF-8");
			
			wr.write(data); wr.flush();
			// Get the response
			String responseText = null;
			// Opening the input stream sends the written request. Only the first response line is
			// read and treated as the JSON reply.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// An empty response is turned into an exception so that it ends in the outer catch and
			// returns false.
			if((responseText = rd.readLine())==null){
				wr.close(); rd.close();
				throw new Exception();
			}
			wr.close(); rd.close();
			//Convert response to JSON object
			JSONObject responseJSON = new JSONObject(responseText);
			if(responseJSON.has("status") && responseJSON.get("status").equals("OK")){
				/*Handle Successful Logout*/
				try{
					// If any of operator, login, logout or qty is missing, getString throws. The
					// inner catch then shows a dialog and returns false, and the static strings
					// set before the missing key keep their new values.
					operator = "* Operator: "+responseJSON.getString("operator");
					logIn = "* Log In: "+responseJSON.getString("login");
					logOut = "* Log Out: "+responseJSON.getString("logout");
					timeQuantity = "* Time Quantity: "+responseJSON.getString("qty")+" (hrs)";
					return true;
				} catch(Exception e){
					JOptionPane.showMessageDialog(this, "Error occured while loging out!", "Log Out Error", JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
					return false;
				}
			}else if(responseJSON.has("status") && responseJSON.get("status").equals("ERROR")) {
				// A status of "ERROR" shows the server's msg, and the thrown exception makes the
				// method return false.
				JOptionPane.showMessageDialog(this, "[Error] "+responseJSON.getString("msg"), "Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}else{
				JOptionPane.showMessageDialog(this, "Unexpected Error!", "Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {}
}
