/*
 * Shows a borderless, centered, fixed-size form where a user types a remark about an instrument
 * session, posts it to a remote script as a URL-encoded form, and on a reply with status OK or
 * ERROR closes the form and emails a summary over SMTP. The two-argument constructor makes the
 * frame visible, creates the panel, fills it in init and only then puts it in the content pane. A
 * Submit click runs actionPerformed, which calls sendRemarkstConfirm(true). That call fills name,
 * instr, remark, datenow and timenow, which the email body then reads. The inner
 * EmailAuthenticator supplies the outer username and password to the mail session.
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
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.json.JSONObject;

public class InstrRemarksNo extends JFrame implements ActionListener {
	JPanel panel;
	JLabel User, lblInstrument, lblWelcomePage, lblusername, lblUser, date, valInstrument,time;
	JButton btnSubmit,btnExit;
	JLabel operator,logIn,logOut,timeQuantity;
	JTextArea remarksArea;
	JScrollPane remarkScroll;
	
	
	JLabel valLoginTime;
	static String[] instrumentList = {};
	String selectedInstrumentName = "";
	CemmaController controller = null;
	/**
	 * Chooses which suffix actionPerformed appends to the remark, "with" when true and "without"
	 * when false.
	 */
	boolean liquid = false;
	
	//email authentication purpose.
	String username = "YOUR_SMTP_USERNAME";
    String password = "YOUR_SMTP_PASSWORD";
   //username,instrumentname, remarks or last log-in, date, time
    String name, instr, remark, datenow, timenow;
	/**
	 * Captured once when the frame is built, so the date and time labels and the false branch of
	 * sendRemarkstConfirm all report the opening instant. A form opened at 14:05:09 and submitted
	 * at 14:10 still sends "14:05:09".
	 */
	Date dt = new Date();
	/**
	 * Produces two-digit month and day and a four-digit year, separated by colons rather than
	 * slashes.
	 */
	SimpleDateFormat ft_date = new SimpleDateFormat("MM:dd:yyyy");
	SimpleDateFormat ft_time = new SimpleDateFormat("HH:mm:ss");
	String date_formatted,time_formatted;
	
	
	/**
	 * Builds no components and never calls init, so panel, remarksArea and the labels stay null;
	 * it only stores the controller and blocks the close box.
	 */
	public InstrRemarksNo (CemmaController controller) {
		super();
		this.controller = controller;
		System.out.println("doing nothing");
		
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		
	}
	
	/**
	 * setSize must come before the centering arithmetic, because getSize is read there. On a
	 * 1920x1080 screen a 500x600 frame lands at x=960-250=710 and y=540-300=240. liquid is
	 * assigned after start(), which is harmless because it is only read on a click.
	 */
	public InstrRemarksNo(String userName, String instrument,
			CemmaController controller, boolean liquid) {
		this.selectedInstrumentName = instrument;
		this.controller = controller;
		setTitle("INSTRUMENT REMARKS");
		setSize(500, 600);
		setUndecorated(true);
		start();
		this.liquid = liquid;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		// add components to the panel
		panel = new JPanel();
		// With no layout manager, each component appears only where its own setBounds pixel
		// rectangle puts it.
		panel.setLayout(null);
		
		// get the screen size as a java dimension
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();

		// place the jframe in the center of the screen
		Dimension frmSize = getSize();

		int xPos = (int) (scrSize.getWidth() / 2.0 - frmSize.getWidth() / 2.0);
		int yPos = (int) (scrSize.getHeight() / 2.0 - frmSize.getHeight() / 2.0);
		this.setLocation(xPos, yPos);
			
		setResizable(false);
		
		init(instrument, userName);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
	}
	
	
	
	
	/**
	 * Builds a new formatter on each call, so any SimpleDateFormat pattern can be passed, and
	 * formats the current moment.
	 */
	public static String now(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(cal.getTime());
    }
	
	
	
	/**
	 * Requires panel to be non-null, which the constructor ensures by creating it first; the
	 * centering is repeated here with the same result.
	 */
	public void init (String instru, String user) {
		
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmSize = getSize();

		int xPos = (int) (scrSize.getWidth() / 2.0 - frmSize.getWidth() / 2.0);
		int yPos = (int) (scrSize.getHeight() / 2.0 - frmSize.getHeight() / 2.0);
		this.setLocation(xPos, yPos);
		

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
		// The four CemmaTimeRecorder static strings are copied into labels once, at build time;
		// later changes to them do not show on the form.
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
		//textarea confirmation

        remarksArea = new JTextArea(10, 10);
        remarksArea.setEditable(true);
        remarksArea.setFont(new Font("", Font.PLAIN, 13));
        remarkScroll = new JScrollPane(remarksArea,
        		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS ,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        remarkScroll.setBounds(50, 250, 375, 200);

        panel.add(remarkScroll);
        
        //submit button
        btnSubmit = new JButton();
		btnSubmit.setText("Submit");
		btnSubmit.setForeground(Color.BLUE);
		btnSubmit.setFont(new Font("", Font.BOLD, 15));
		btnSubmit.setBounds(200, 500, 100, 50);
		// This frame is the only listener registered here, so actionPerformed does not check the
		// event source.
		btnSubmit.addActionListener(this);
		panel.add(btnSubmit);
        
	}
	
	


	public void start() {	

		setVisible(true);
		
	}

	
	/**
	 * Hides the frame before chaining to the superclass; any Throwable from either call is only
	 * printed.
	 */
	public void finalize() {
		try {
			setVisible(false);
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	
	
	public void actionPerformed(ActionEvent e) {
		//confirm and send emails!
		if(remarksArea.getText().equals("")){
			JOptionPane.showMessageDialog(null, "please enter something", "Remark is empty", JOptionPane.ERROR_MESSAGE);
		}else{
			// The suffix is added to the text area itself, so the posted and emailed remark both
			// carry it. A click that fails to submit takes it off again.
			String typed = remarksArea.getText();
			if(liquid == true){
				remarksArea.append(" (with liquil)");
			}else{
				remarksArea.append(" (without liquil)");
			}
		
		// This must run before the email is built, because the true branch fills name, instr,
		// remark, datenow and timenow. Without it the email body would read "null" for each.
		if ( sendRemarkstConfirm(true) ){
			// close JFrame and return back to CemmaController
			setVisible(false);
			controller.closeRemarks();
			   try {
				   System.out.println("send begin!");
				   Properties props = new Properties();

		            Authenticator auth = new EmailAuthenticator();
		            props.put("mail.smtp.host", "smtp.163.com");
		            props.put("mail.smtp.auth", "true");

		            
		            // getDefaultInstance hands back one shared session per JVM; the properties and
		            // authenticator from the first call are kept for later calls.
		            Session session = Session.getDefaultInstance(props, auth);

		            MimeMessage message = new MimeMessage(session);
		            message.setSubject("CEMMA Instrument Feedback");
		            message.setText( "CEMMA Instrument Feedback \n\n" + "Username: " + name + "\nInstrument: "
		            + instr + "\nComments: " + remark + "\nDate: "+ datenow + "\nTime: " + timenow);

		            message.setSentDate(new java.util.Date());
		            Address address = new InternetAddress("feedback@mail.example", "CEMMA IT Service");

		            message.setFrom(address);
		            Address toAddress = new InternetAddress("recipient@mail.example");
		            
		            message.addRecipient(Message.RecipientType.TO, toAddress);

		            Transport.send(message);
		      System.out.println("send ok!");
			   } catch(Exception e1) { e1.printStackTrace(); }
			
		} else {
			// Puts back the text as typed, dropping the suffix added above.
			remarksArea.setText(typed);
		}
		}
	}
	
	/**
	 * Returns true when the reply's status is OK or ERROR. Returns false when the request or the
	 * parsing throws, and also for any other status, because that branch throws into the catch.
	 * With true the fields for the email are filled from the form labels. With false a fixed "Last
	 * logged-in at" remark is sent for CemmaLogin.strUsername and
	 * CemmaController.selectedInstrument.
	 */
	protected boolean sendRemarkstConfirm(boolean submittedRemark){
		   
		try{
		    // Construct data
		    URL url = new URL ("http://remarks.example/app/Remarks.php");
		    URLConnection conn = url.openConnection ();
		    // Enabling output makes the HTTP request a POST whose body is the encoded data string.
		    conn.setDoOutput(true);
		    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

		    String data = null;
		    
		    if ( submittedRemark == true ) {
		    	// Each key and value is form-encoded, so a remark "ok (with liquil)" goes out as
		    	// rem=ok+%28with+liquil%29.
		    	data = URLEncoder.encode("usr", "UTF-8") + "=" + URLEncoder.encode(lblUser.getText(), "UTF-8");
		    	instr = selectedInstrumentName;
		    	data += "&" + URLEncoder.encode("inst", "UTF-8") + "=" + URLEncoder.encode(selectedInstrumentName, "UTF-8");
		    	remark = remarksArea.getText();
		    	data += "&" + URLEncoder.encode("rem", "UTF-8") + "=" + URLEncoder.encode(remarksArea.getText(), "UTF-8");
		    	data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(date.getText(), "UTF-8");
		    	datenow = date.getText();
		    	System.out.println( datenow);
		    	data += "&" + URLEncoder.encode("time", "UTF-8") + "=" + URLEncoder.encode(time.getText(), "UTF-8");	    	
		    	timenow = time.getText();
				// name comes from the login's static username, not from lblUser, so the email's
				// Username can differ from the posted usr value.
				name = CemmaLogin.strUsername;
				System.out.println(name);
		    } else {
		    	// Both values are formatted from dt, the instant the frame was built, not from the
		    	// current time.
		    	date_formatted = ft_date.format(dt);
		    	time_formatted = ft_time.format(dt);
		    		    	
		    	data  = URLEncoder.encode("usr", "UTF-8") + "=" + URLEncoder.encode(CemmaLogin.strUsername, "UTF-8");
		    	data += "&" + URLEncoder.encode("inst", "UTF-8") + "=" + URLEncoder.encode(CemmaController.selectedInstrument, "UTF-8");
		    	data += "&" + URLEncoder.encode("rem", "UTF-8") + "=" + URLEncoder.encode("Last logged-in at", "UTF-8");
		    	data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(date_formatted, "UTF-8");
		    	data += "&" + URLEncoder.encode("time", "UTF-8") + "=" + URLEncoder.encode(time_formatted, "UTF-8");
		    	
		    }
			System.out.println(data);
		    // Send data
		    wr.write(data);
		    wr.flush();

		    // Get the response
		    		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		    String responseText;
		  // Only the first line of the reply is read, so the JSON must sit on one line. A null
		  // line makes the JSONObject constructor throw, which yields false.
		  System.out.println(responseText=rd.readLine());
		    		wr.close();
		    		rd.close();
		    		JSONObject responseJSON = new JSONObject(responseText);
		    		// get returns the stored value, and equals matches it only when it is the
		    		// String "OK".
		    		if(responseJSON.has("status") && responseJSON.get("status").equals("OK") ) {
		    			System.out.println("Remarks have been submitted");
		    			// The controller's login is restarted only for an OK reply, not for ERROR.
		    			controller.startLogin();
		    			System.gc();
		    			
		    			return true;
		    		} else if(responseJSON.has("status") && responseJSON.get("status").equals("ERROR") ) {
		    			JOptionPane.showMessageDialog(this, "[Error] " + responseJSON.getString("msg"), " Could not submit", JOptionPane.ERROR_MESSAGE);
		    			// Returning true here means the caller still hides the form and sends the
		    			// email, even though the server reported an error.
		    			return true;
		    		} else {
		    			JOptionPane.showMessageDialog(this, "Unexpected Error!", "Login Error", JOptionPane.ERROR_MESSAGE);
		    			throw new Exception();
		    		}
		    
		}catch(Exception e){
		    	e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Declared as a non-static inner class, so it reads and writes the enclosing frame's username
	 * and password fields.
	 */
	public class EmailAuthenticator extends Authenticator {

        public EmailAuthenticator() {
            
        }

        public EmailAuthenticator(String user, String pwd) {
            
            username = user;
            password = pwd;
        }

        

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }


	
	
	
}
