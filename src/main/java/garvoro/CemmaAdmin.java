/*
 * Shows an admin window where instruments are picked from a server-supplied list, and saves the
 * picks to a local file. The constructor builds a fixed-size window centred on the screen. Its
 * init call first fetches the list into the static instrumentList and then fills the widgets from
 * it. If the fetch fails, the list keeps what it held before, which is an empty array at first.
 * Confirm runs actionPerformed, which asks for confirmation, writes each selected name on its own
 * line to instrument.info and hands control back to the controller.
 */
package garvoro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class CemmaAdmin extends JFrame implements ActionListener {
	
	JPanel panel;
	
	JLabel lblInstrument;
	JComboBox cbxInstrument;
	JList list;
	JScrollPane listScroller;
	
	DefaultListModel model;
	
	JLabel valInstrument;
	
	JButton btnConfirm;
	JButton btnExit;
	
	/**
	 * Static, so every instance shares it. Only a successful parse in sendRequestInstruments
	 * replaces it.
	 */
	static String[] instrumentList = new String[0];
	String selectedInstrumentName = "";
	
	CemmaController controller = null;
	
	public CemmaAdmin(String instrument, CemmaController controller) {
		this.controller = controller;
		setTitle("MICROLAB Instrument Admin");
		setSize(400, 450);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		panel = new JPanel();
		// With no layout manager, every component is placed by setBounds in pixel coordinates, and
		// the frame is kept non-resizable to match.
		panel.setLayout(null);
		
		Dimension	scrSize	= Toolkit.getDefaultToolkit().getScreenSize();
		Dimension	frmSize	= this.getSize();
		// Centres the frame: on a 1920x1080 screen with the 400x450 frame, xPos is 960-200=760 and
		// yPos is 540-225=315.
		int			xPos = (int) (scrSize.getWidth () / 2 - frmSize.getWidth () / 2);
		int			yPos = (int) (scrSize.getHeight () / 2 - frmSize.getHeight () / 2);
		setLocation(xPos, yPos);
		
		setResizable(false);
		
		// Must run after panel is created, because init adds its components to it.
		init(instrument);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
			}
		});
	}
	
	public void init(String instrument) {
		lblInstrument = new JLabel();
		lblInstrument.setText("What is this instrument?");
		lblInstrument.setFont(new Font("", Font.BOLD, 15));
		lblInstrument.setBounds(100, 50, 200, 16);
		panel.add(lblInstrument);
		
		// The fetch runs before the combo and list models are built, so they are filled from the
		// refreshed array.
		sendRequestInstruments();
		cbxInstrument = new JComboBox();
		if(instrumentList.length>0){
			cbxInstrument.setModel(new DefaultComboBoxModel(instrumentList));
			// Preselects the entry equal to the current instrument; if none matches, the model's
			// default selection stays.
			for(int i=0; i<instrumentList.length; i++){
	        	if(instrumentList[i].equals(instrument)){
	        		cbxInstrument.setSelectedIndex(i);
	        		break;
	        	}
	        }
		}

		cbxInstrument.setFont(new Font("", Font.PLAIN, 13));
		cbxInstrument.setBounds(100, 80, 200, 30);
		
		model = new DefaultListModel();
		list = new JList(model);
		for(int i=0; i<instrumentList.length; i++){
			model.addElement(instrumentList[i]);
		}
		list.setFont(new Font("", Font.PLAIN, 13));
		// Several instruments may be selected, and each one becomes a line in the saved file.
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		listScroller = new JScrollPane(list);
		listScroller.setBounds(100, 80, 200, 200);
		panel.add(listScroller);
		
		btnConfirm = new JButton();
		btnConfirm.setText("Confirm");
		btnConfirm.setForeground(Color.BLUE);
		btnConfirm.setFont(new Font("", Font.BOLD, 15));
		btnConfirm.setBounds(100, 300, 200, 50);
		btnConfirm.addActionListener(this);
		panel.add(btnConfirm);
	}
	
	public void start() {
		setVisible(true);
	}
	
	public void finalize() {
		try {
			this.setVisible(false);
			super.finalize();
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent e) {
	/* Admin based instrument change 
	 * 
	 */
		int[] indices = list.getSelectedIndices();
		int result = -1;
		
	
		// The dialog names the entries picked in the list.
		selectedInstrumentName = String.join(", ", list.getSelectedValuesList());
		// With nothing selected, the name shown is empty, and confirming writes a file with no
		// lines.
		result = JOptionPane.showConfirmDialog(this, "Instrument: "+selectedInstrumentName+"\nCorrect?", "MICROLAB Instrument change", JOptionPane.YES_NO_OPTION);
		if(result == JOptionPane.YES_OPTION) {
			// Update the instrument info and login again with changed instrument
			BufferedWriter out;
			try {
				// FileWriter replaces any existing content, and the relative path resolves against
				// the working directory. Names are written in the ascending order returned by
				// getSelectedIndices.
				out = new BufferedWriter(new FileWriter(new File("instrument.info")));
				for(int i=0; i<indices.length; i++){
					out.write(model.elementAt(indices[i]).toString()+"\n");
				}
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			controller.setThisInstrument();
			// startLogin hides this window and drops the controller's reference to it before the
			// login screen returns.
			controller.startLogin();
		}
	}
	
	/**
	 * Expects a single response line such as "status=OK&instlist=A|B", which sets instrumentList
	 * to {"A","B"}. It returns true on success or when the response is empty. Any exception,
	 * including a missing field, makes it return false.
	 */
	public boolean sendRequestInstruments() {
		/* Fetches the instrument list from the server */
		try {
			URL url = new URL("http://lab-server.example/app/getInstrList.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// Parse the response
			String line;
			String[] params;
			if((line = rd.readLine())!=null) {
				rd.close();
				params = line.split("&");
				// The empty branch means the status is OK and parsing continues. A status of ERROR
				// fails without a message, and any other status shows a dialog first.
				if(params[0].split("=")[0].equals("status") && params[0].split("=")[1].equals("OK")){
					
				} else if(params[0].split("=")[1].equals("ERROR")) {
					throw new Exception();
				} else {
					JOptionPane.showMessageDialog(this, "Unexpected Error!", "Login Error", JOptionPane.ERROR_MESSAGE);
					throw new Exception();
				}
				// The split pattern is escaped because split takes a regex, in which a bare |
				// means alternation.
				if(params[1].split("=")[0].equals("instlist"))
					instrumentList = params[1].split("=")[1].split("\\|");
				else {
					JOptionPane.showMessageDialog(this, "User info does NOT match!", "Login ERROR", JOptionPane.ERROR_MESSAGE);
					throw new Exception();
				}
			}
		} catch(Exception ee) {
			return false;
		}
		
		return true;
	}
}
