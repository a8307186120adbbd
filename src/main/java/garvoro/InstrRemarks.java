/*
 * Presents a centred, undecorated feedback form showing the date and time captured when the form
 * was built, the user, and the logout summary strings held statically by CemmaTimeRecorder. It
 * also has an editable remarks area prefilled according to the liquid flag. Submit calls
 * sendRemarkstConfirm(true), which posts the remarks and, on an OK reply, asks the controller to
 * start a new login. When that call returns true the form hides and the controller's closeRemarks
 * is called. sendRemarkstConfirm(false) builds its body from static login and controller fields
 * instead of the form's labels, with a fixed remark text.
 */
package garvoro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.json.JSONObject;

public class InstrRemarks extends JFrame implements ActionListener {
	JPanel panel;
	JLabel User,lblInstrument,lblWelcomePage, lblusername, lblUser,date,valInstrument, time;
	JButton btnSubmit, btnExit;
	JLabel operator, logIn, logOut,timeQuantity ;
	JTextArea remarksArea;
	JScrollPane remarkScroll;
	JLabel valLoginTime;

	/**
	 * instrumentList starts empty and is not read or written by the code here.
	 */
	static String[] instrumentList = new String[] {};
	String selectedInstrumentName = "";
	
	CemmaController controller = null;
	boolean liquid=false;
	/**
	 * dt is captured once at construction, so the date and time labels and the false-branch post
	 * all carry the moment the form was created, not the moment it was sent.
	 */
	Date dt = new Date();
    /**
     * The date pattern uses colons as separators, so a date renders as month:day:year.
     */
    SimpleDateFormat ft_date = new SimpleDateFormat("MM:dd:yyyy");
    SimpleDateFormat ft_time = new SimpleDateFormat("HH:mm:ss");
    String date_formatted;
    String time_formatted;
    
	/**
	 * Stores only the controller; no widgets are created, so sendRemarkstConfirm(true) and
	 * actionPerformed cannot be used on this instance.
	 */
	public InstrRemarks(CemmaController controller) {
		this.controller = controller;
		System.out.println("doing nothing");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
	
	public InstrRemarks(String userName,String instrument, CemmaController controller,boolean liquid) {
		this.selectedInstrumentName = instrument;
		this.controller = controller;
		setTitle("INSTRUMENT REMARKS");
		setSize(500, 600);
		setUndecorated(true);
		// The frame is shown before its panel is built. liquid is assigned at 394, before init at
		// 407, which matters because init reads liquid to pick the default remark.
		this.start();
		this.liquid = liquid;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		panel = new JPanel();
		panel.setLayout(null);
		
		//Position the app on the screen
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmSize = this.getSize();
		// On a 1920x1080 screen with the 500x600 frame, the location is (960-250, 540-300) = (710,
		// 240).
		int xPos = (int)((scrSize.getWidth()/2)-(frmSize.getWidth()/2));
		int yPos = (int)((scrSize.getHeight()/2)-(frmSize.getHeight()/2));
		setLocation(xPos,yPos);
		setResizable(false);
		
		init(instrument,userName);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		
	}
	/**
	 * Builds a fresh formatter on each call and formats the current moment with the given pattern;
	 * for example, now("HH:mm") gives hours and minutes.
	 */
	public static String now(String dateFormat) {
	    Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	    return sdf.format(cal.getTime());
	}
	public void init(String instru, String user) {
		// Repeats the constructor's centring. The frame size has not changed, so the location
		// stays the same.
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmSize = this.getSize();
		int xPos = (int)((scrSize.getWidth()/2)-(frmSize.getWidth()/2));
		int yPos = (int)((scrSize.getHeight()/2)-(frmSize.getHeight()/2));
		setLocation(xPos,yPos);

		lblWelcomePage = new JLabel();
		lblWelcomePage.setText("Welcome to CEMMA Feedback form\n"+"\t");
		lblWelcomePage.setFont(new Font("", Font.BOLD, 15));
		lblWelcomePage.setBounds(50, 30, 800, 50);
		panel.add(lblWelcomePage);
		
        date_formatted = ft_date.format(dt);
   
    	date = new JLabel();
    	date.setText(date_formatted);
		date.setFont(new Font("", Font.BOLD, 15));	
		date.setBounds(50, 60, 20000, 50);
		panel.add(date);
		time_formatted = ft_time.format(dt);
		
		time = new JLabel();
		time.setText(time_formatted);
		time.setFont(new Font("", Font.BOLD, 15));	
		time.setBounds(200, 60, 400, 50);
		panel.add(time);
		
		lblusername = new JLabel();
		lblusername.setText("Username");
		lblusername.setFont(new Font("", Font.BOLD, 15));
		lblusername.setBounds(50, 90, 100, 50);
		panel.add(lblusername);
		
		lblUser = new JLabel();
		lblUser.setText(user);
		lblUser.setFont(new Font("", Font.BOLD, 15));
		lblUser.setBounds(200, 90, 300, 50);		
		panel.add(lblUser);
		
		operator = new JLabel();		
		// These four labels show whatever the last successful logout stored. They are null if no
		// logout has yet received an OK reply.
		operator.setText(CemmaTimeRecorder.operator);
		operator.setFont(new Font("", Font.BOLD, 12));
		operator.setBounds(50, 120, 300, 50);
		panel.add(operator);		
		
		logIn = new JLabel();
		logIn.setText(CemmaTimeRecorder.logIn);
		logIn.setFont(new Font("", Font.BOLD, 12));
		logIn.setBounds(50, 150, 300, 50);
		panel.add(logIn);
		
		logOut = new JLabel();
		logOut.setText(CemmaTimeRecorder.logOut);
		logOut.setFont(new Font("", Font.BOLD, 12));
		logOut.setBounds(50, 180, 300, 50);
		panel.add(logOut);
		
		timeQuantity = new JLabel();
		timeQuantity.setText(CemmaTimeRecorder.timeQuantity);
		timeQuantity.setFont(new Font("", Font.BOLD, 12));
		timeQuantity.setBounds(50, 210, 300, 50);
		panel.add(timeQuantity);
		
		//Remarks text area
	  
	    // create a JTextArea
	    remarksArea = new JTextArea(10, 10);
	    remarksArea.setEditable(true);
	    // The prefilled text records whether the session was with or without liquid. The user may
	    // edit it before submitting.
	    if(liquid){
	    remarksArea.append("Everything works fine (with liquid)");
	    }
	    else
	    {remarksArea.append("Everything works fine (without liquid)");
	    	}
	    remarksArea.setFont(new Font("", Font.PLAIN, 13));
	    remarkScroll = new JScrollPane(remarksArea,
	    		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
	    		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    remarkScroll.setBounds(50, 250, 375, 200);
	    panel.add(remarkScroll);
	    
	    
		// Submit button
		btnSubmit = new JButton();
		btnSubmit.setText("Submit");
		btnSubmit.setForeground(Color.BLUE);
		btnSubmit.setFont(new Font("", Font.BOLD, 15));
		btnSubmit.setBounds(200, 500, 100, 50);
		// The listener is attached only here, so only forms built by the four-argument constructor
		// react to Submit.
		btnSubmit.addActionListener(this);
		
		panel.add(btnSubmit);
	}
	
	public void start() {
		setVisible(true);
	}

	@Override
	public void finalize() {
		try {
			setVisible(false);
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void actionPerformed(ActionEvent e) {
		// Only a true result hides the form and calls closeRemarks. On false the form stays open,
		// so the user can press Submit again.
		if(sendRemarkstConfirm(true)) {
			remarksArea.append("with liquil");
			setVisible(false);
			controller.closeRemarks();
		}
	}

	/**
	 * Send required information to the server
	 * return: true / false
	 */
	protected boolean sendRemarkstConfirm(boolean submittedRemark) {
		try {
			/*Do HTTP POST Request*/
			//Remarks post
			URL url = new URL("http://timerecorder.example/app/Remarks.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			//data
			String data = null;
			// The true branch reads the user, date and time labels created by init, so init must
			// already have run.
			if(submittedRemark){
			data = URLEncoder.encode("usr","UTF-8")+"="+URLEncoder.encode(lblUser.getText(),"UTF-8");//username
			data += "&"+URLEncoder.encode("inst","UTF-8")+"="+URLEncoder.encode(selectedInstrumentName,"UTF-8");//instrument
			data += "&"+URLEncoder.encode("rem","UTF-8")+"="+URLEncoder.encode(remarksArea.getText(),"UTF-8");//remarks
			// The liquid key is added only when liquid is true; otherwise the server receives no
			// liquid field at all.
			if(liquid){
				data+="&"+URLEncoder.encode("liquid","UTF-8")+"="+URLEncoder.encode(" with liquid","UTF-8");//Flag "with liquid" 
			System.out.println(liquid);
			}
			data += "&"+URLEncoder.encode("date","UTF-8")+"="+URLEncoder.encode(this.date.getText(),"UTF-8");
			data += "&"+URLEncoder.encode("time","UTF-8")+"="+URLEncoder.encode(this.time.getText(),"UTF-8");
			}
			else{
				// The false branch reformats the construction-time dt and takes the user and
				// instrument from static fields, so it needs no labels.
				date_formatted = ft_date.format(dt);
				time_formatted = ft_time.format(dt);
				data = URLEncoder.encode("usr","UTF-8")+"="+URLEncoder.encode(CemmaLogin.strUsername,"UTF-8");//username
				data += "&"+URLEncoder.encode("inst","UTF-8")+"="+URLEncoder.encode(CemmaController.selectedInstrument,"UTF-8");//instrument
				data += "&"+URLEncoder.encode("rem","UTF-8")+"="+URLEncoder.encode("Last logged-in at","UTF-8");
				data += "&"+URLEncoder.encode("date","UTF-8")+"="+URLEncoder.encode(date_formatted,"UTF-8");
				data += "&"+URLEncoder.encode("time","UTF-8")+"="+URLEncoder.encode(time_formatted,"UTF-8");
				
			}
 			
			System.out.println(data);
			wr.write(data); wr.flush();
			
			// Get the response
			String responseText = null;
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// The first response line is both printed and kept; only that line is parsed as JSON.
			System.out.println(responseText = rd.readLine());
			wr.close(); rd.close();
			//Convert response to JSON object
			JSONObject responseJSON = new JSONObject(responseText);
			//Remarks response
			if(responseJSON.has("status") && responseJSON.get("status").equals("OK")){
				/*Handle Successful Remarks*/
				System.out.println("Remarks have been submitted");
				// startLogin runs before true is returned, so the next login starts before
				// actionPerformed hides this form.
				controller.startLogin();
				System.gc();
				return true;
				
			}else if(responseJSON.has("status") && responseJSON.get("status").equals("ERROR")) {
				JOptionPane.showMessageDialog(this, "[Error] "+responseJSON.getString("msg"), " Could not submit", JOptionPane.ERROR_MESSAGE);
				// An "ERROR" status shows the server's msg and still returns true, so the caller
				// hides the form and calls closeRemarks.
				return true;
			}else{
				JOptionPane.showMessageDialog(this, "Unexpected Error!", "Login Error", JOptionPane.ERROR_MESSAGE);
				// Any other reply, like any I/O or parse failure, ends in the catch below and
				// returns false.
				throw new Exception();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
	}
}
