package garvoro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 첫화면인 로그인창
 */
public class CemmaLogin extends JFrame implements ActionListener,KeyListener{

	private static final long serialVersionUID = 1L;
	ArrayList<String> Remarks_details = new ArrayList<String>();
	Window windowFullScreen;
    JPanel panel; // 전면부
	JLabel lblLogo; // CEMMA 로고 표시

	JLabel lblInstr, lblID, lblPassWord;
	JLabel lblWithOperator;
	JLabel version;
	JComboBox cbxInstrName; // 기기 선택 목록
	String[] listofInstruments = null;
	JTextField txfID; // 아이디 입력창
	JPasswordField jpwPassWord; // 비밀번호 입력창
	JButton btnLogin, btnJoin, btnFind;

	JRadioButton rdbWithOperator_Yes, rdbWithOperator_No; // Operator 사용여부
	ButtonGroup groupWithOperator; // 사용여부 그룹

	JTextArea remarksArea; // Remakes
	JScrollPane remarkScroll; // Remarks 내의 스크롤
	String strID = ""; // String : 아이디
	String strPassWord = ""; // String : 비밀번호
	static String strUsername = "";
	String strClass = "";
	String strPassword = "";
	String strInstrument = "";
	String strPermission = "";
	String strLoginTime = "";
	static String strWithOperator = "No"; // 운영자 유무 기본값 'No'

	ArrayList<String> fetchedRemarks = new ArrayList<String>(); // 서버에서 불러온 Remarks
	CemmaController controller = null;
	String responseText;
	
	final String USER_CLASS_ADMIN = "1";
	boolean isAdmin = false;

	/**
	 * 클래스 생성자
	 * 기기를 입력하고, 전체화면 창과 로그인 화면을 구성한다
	 * @param instrumentName  사용할 기기
	 * @param controller 변수로 받은 것에 컨트롤러를 할당한다
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public CemmaLogin(String instrumentName, CemmaController controller)throws ClassNotFoundException , InstantiationException, IllegalAccessException {
		this.controller = controller;

		strInstrument = instrumentName;
		setTitle("CEMMA Instrument Login"); // 타이틀
		setBounds(163, 40, 600, 500); // 창의 크기 결정
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// 판(프레임)을 생성하고, 색을칠함
		panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.DARK_GRAY); // 색칠
		remove(panel);

		// FullScreen
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frmSize = this.getSize();
		int xPos = (int) (scrSize.getWidth() / 2.0 - frmSize.getWidth() / 2.0);
		int yPos = (int) (scrSize.getHeight() / 2.0 - frmSize.getHeight() / 2.0);
		this.setLocation(xPos, yPos);
		windowFullScreen = new Window(this);
		windowFullScreen.setLayout(new BorderLayout());
		windowFullScreen.setBackground(Color.DARK_GRAY);
		windowFullScreen.setBounds(0, 0, (int) scrSize.getWidth(), (int) scrSize.getHeight());
		

		// 모든 작업들을 실행한다.
		setLookAndFeel();
		init();

		getRootPane().setDefaultButton(btnLogin);
	}

	public void setLookAndFeel()
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		try {
			// 이 디자인을 적용
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			SwingUtilities.updateComponentTreeUI(panel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 모든 프레임에 들어갈 내용들을 설정
	 * 글씨 크기, 색을 정한다
	 */
	public void init() {
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		int xPos = (int) (scrSize.getWidth() / 2.0 - 200); // 개체를 중앙으로 유지 (좌표계의 원점을 프레임의 중앙으로 고정)
		int yPos = (int) (scrSize.getHeight() / 2.0 - 100); // 개체를 중앙으로 유지

		lblInstr = new JLabel("Instrument: ");
		lblInstr.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18));
		lblInstr.setForeground(Color.WHITE);
		lblInstr.setBounds(xPos + 12, yPos - 15, 200, 30);
		panel.add(lblInstr);

		cbxInstrName = new JComboBox<>(); // 기기 셀렉트 입력창 (텍스트 생성)
		cbxInstrName.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18)); // 폰트 모양 설정
		cbxInstrName.setForeground(Color.BLACK); // 색 설정
		cbxInstrName.setBounds(xPos + 130, yPos - 15, 200, 30); // 콤보박스 칸 크기 조정
		panel.add(cbxInstrName); // 콤보박스를 판(프레임)에 추가

		lblID = new JLabel("Username: ");
		lblID.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18));
		lblID.setForeground(Color.WHITE);
		lblID.setBounds(xPos + 12, yPos + 34, 120, 16);
		panel.add(lblID);

		lblPassWord = new JLabel("Password: ");
		lblPassWord.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18));
		lblPassWord.setForeground(Color.WHITE);
		lblPassWord.setBounds(xPos + 12, yPos + 62, 120, 20);
		panel.add(lblPassWord);

		// lblWithOperator
		lblWithOperator = new JLabel("With CEMMA Operator? ");
		lblWithOperator.setFont(new java.awt.Font("", java.awt.Font.BOLD, 12));
		lblWithOperator.setForeground(Color.WHITE);
		lblWithOperator.setBounds(xPos + 12, yPos + 100, 150, 20);
		panel.add(lblWithOperator);
		// end of lblWithOperator

		lblLogo = new JLabel(new ImageIcon("cemma_logo.jpg")); // 이미지 타입의 이미지를 삽입
		lblLogo.setBounds(xPos - 50, yPos - 200, 505, 150); // 이미지 조절
		panel.add(lblLogo); // 이미지를 프레임에 삽입

		// Version
		version = new JLabel("Cemma Login Program version 5.2 (2100) ");
		version.setFont(new java.awt.Font("", java.awt.Font.BOLD, 9));
		version.setForeground(Color.WHITE);
		version.setBounds(xPos + 10, yPos + 490, 180, 130);
		panel.add(version);
		// end of version

		// Do Login
		Action doLogin = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (cbxInstrName.getSelectedItem() != null)
					CemmaController.selectedInstrument = cbxInstrName.getSelectedItem().toString();
				goLogin();
			}
		};

		// 아이디와 비밀번호 텍스트창 생성
		txfID = new JTextField(""); // 아이디 텍스트 생성
		txfID.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 13));
		txfID.setBounds(xPos + 130, yPos + 30, 200, 23);
		panel.add(txfID);

		jpwPassWord = new JPasswordField(""); // 비밀번호 텍스트 생성
		jpwPassWord.setFont(new java.awt.Font("", java.awt.Font.PLAIN, 18));
		jpwPassWord.setBounds(xPos + 130, yPos + 60, 200, 23);
		jpwPassWord.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), doLogin);
		txfID.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), doLogin);
		panel.add(jpwPassWord);
		// end 아이디와 비밀번호 텍스트창 생성

		// With Operator
		// radio button
		rdbWithOperator_Yes = new JRadioButton("Yes");
		rdbWithOperator_Yes.setActionCommand("WithOperator_Yes");
		rdbWithOperator_Yes.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18));
		rdbWithOperator_Yes.setForeground(Color.WHITE);
		rdbWithOperator_Yes.setBackground(Color.DARK_GRAY);
		rdbWithOperator_Yes.setBounds(xPos + 170, yPos + 100, 70, 23);
		panel.add(rdbWithOperator_Yes);

		rdbWithOperator_No = new JRadioButton("No");
		rdbWithOperator_No.setActionCommand("WithOperator_No");
		rdbWithOperator_No.setFont(new java.awt.Font("", java.awt.Font.BOLD, 18));
		rdbWithOperator_No.setForeground(Color.WHITE);
		rdbWithOperator_No.setBackground(Color.DARK_GRAY);
		rdbWithOperator_No.setBounds(xPos + 240, yPos + 100, 70, 23);
		panel.add(rdbWithOperator_No);

		btnLogin = new JButton("LOGIN"); // 로그인 버턴
		btnLogin.setActionCommand("LoginButton");
		btnLogin.setMnemonic(KeyEvent.VK_ENTER); // 엔터 쳐도 작동하게 만들기
		btnLogin.setFont(new java.awt.Font("", java.awt.Font.BOLD, 12));
		btnLogin.setBounds(xPos + 140, yPos + 130, 80, 30);
		btnLogin.addKeyListener(this); // 엔터넣기
		panel.add(btnLogin);

		// 인스트루먼트 셋업
		setInstrument();
		// end 인스트루먼트 셋업

		// buttongroup
		groupWithOperator = new ButtonGroup();
		groupWithOperator.add(rdbWithOperator_Yes);
		groupWithOperator.add(rdbWithOperator_No);
		rdbWithOperator_No.setSelected(true);
		strWithOperator = "No";
		// end of buttongroup

		remarksArea = new JTextArea(10, 10);
		remarksArea.setEditable(false);
		remarksArea.setFont(new java.awt.Font("", Font.PLAIN, 13));
		remarkScroll = new JScrollPane(remarksArea);
		remarkScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		remarkScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		remarksArea.setCaretPosition(0); // 캐럿을 맨위로 올리기
		// JScroll
		remarkScroll.setBounds(xPos - 10, yPos + 170, 415, 350);
		panel.add(remarkScroll);
		
		btnLogin.addActionListener(this);

		rdbWithOperator_Yes.addActionListener(this);
		rdbWithOperator_No.addActionListener(this);

		getContentPane().add(panel, BorderLayout.CENTER);
		windowFullScreen.add(BorderLayout.CENTER, panel);
		windowFullScreen.setVisible(true);
		windowFullScreen.validate();

		pack();
	}// end of init()

	public void setWindowAlwaysOnTop(boolean flag) {
		windowFullScreen.setAlwaysOnTop(flag);
	}
	
	public void actionPerformed(ActionEvent e) {
		// 콤보박스에 기기들이 셋팅되고, 콤보박스에서 기기를 고르면
		if (cbxInstrName != null && cbxInstrName.getSelectedItem() != null) {
			// 여기서 기기 명칭을 cemma controller의 selectedInstrument에 저장
			CemmaController.selectedInstrument = cbxInstrName.getSelectedItem().toString();
		}

		// 버턴들
		if (e.getActionCommand().equals("WithOperator_Yes")) {
			strWithOperator = "Yes";
		} else if (e.getActionCommand().equals("WithOperator_No")) {
			strWithOperator = "No";
		} else if (e.getActionCommand().equals("LoginButton")) {
			goLogin();
		}
	}

	/**
	 * 서버에서 계정정보를 확인하여,
	 * admin이면 관리자 모드로 접근케하고, 일반유저는 해당 기기를 쓸 수 있으면 recorder를 실행
	 * 없으면 안내메세지를 띄운다
	 */
	private void goLogin() {
		strUsername = txfID.getText().trim();
		char chrPassWord[] = jpwPassWord.getPassword(); // 비밀번호 정보를 CHAR로 받은 뒤 스트링으로 전환
		strPassword = new String(chrPassWord);
		if (strUsername.length() != 0 && strPassword.length() != 0) {
			if (strUsername.equalsIgnoreCase("adminuser")) {
				if (JOptionPane.showConfirmDialog(this, "Administration mode?", "Welcome!",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					controller.startAdmin();
				else if (controller.isInstrumentAvailable()) {
					if (getLoginHttp())
						controller.startRecorder(strUsername, strPermission, strLoginTime, strWithOperator);
				} else
					JOptionPane.showMessageDialog(this,
							"This instrument is not available now.\nPlease contact to the administrator.", "Login Error",
							JOptionPane.ERROR_MESSAGE);
			} else {
				if (controller.isInstrumentAvailable()) {
					if (getLoginHttp())
						controller.startRecorder(strUsername, strPermission, strLoginTime, strWithOperator);
				} else
					JOptionPane.showMessageDialog(null,
							"This instrument is not available now.\nPlease contact to the administrator.", "Login Error",
							JOptionPane.ERROR_MESSAGE);
			}
		} else { // 입력창이 모두 채워지지 않음
			JOptionPane.showMessageDialog(this, "Please enter your Username and Password.", "Login Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void start(String selectedInstrument) {
		setClear(); // 입력창을 비우고 초기화
		strInstrument = selectedInstrument; // 인스트루먼트 변수를 컨트롤러로부터 넘겨받은 값으로 셋팅

		remarksArea.setText(""); // 텍스트창을 비운다
		fetchedRemarks = getRemarks(); // 서버로부터 리마크 정보를 읽어들여 변수에 저장

		for (int i = 0; i < fetchedRemarks.size(); i++) { // 텍스트 창에 삽입할 리마크 정보를 모아
			remarksArea.append("\n" + fetchedRemarks.get(i) + "\n");
		}

		remarksArea.setCaretPosition(0); // 캐럿의 위치를 지정
		setVisible(true); // 화면에 출력
	}

	/**
	 * instrument.info 파일에서 기기 목록을 읽어 콤보박스에 설정 (DB에서 데이터를 얻어내는게 아님)
	 */
	public void setInstrument() {
		File file = new File("instrument.info");	//instrument.info 의 파일을 읽어드려서
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			ArrayList lis = new ArrayList();
			String list = "";

			while ((line = reader.readLine()) != null) {
				//리스에 넣고
				lis.add(line);
			}
			//리스값에 | 를 붙여서 1개로 합치고
			for (int i = 0; i < lis.size() - 1; ++i)
				list = list + lis.get(i) + "|";
			list = list + lis.get(lis.size() - 1);
			reader.close();
			//|를 기준으로 값을 나눈다
			listofInstruments = list.split("\\|");
			
			//나눠진값을 콤보박스에 넣는다
			cbxInstrName.setModel(new DefaultComboBoxModel(listofInstruments));
			cbxInstrName.setSelectedIndex(0);
			SwingUtilities.updateComponentTreeUI(panel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 정보를 지워준다
	 */
	public void setClear() {
		txfID.setText("");
		jpwPassWord.setText("");
		rdbWithOperator_No.setSelected(true);
		strWithOperator = "No";
	}

	/**
	 * show,hide대신 visible함수를 사용하여 구현
	 */
	public void showWindow() {
		setVisible(true);
		windowFullScreen.setVisible(true);
	}
	public void hideWindow() {
		setVisible(false);
		windowFullScreen.setVisible(false);
	}

	/**
     * 입력받은 CEMMA id와 password로
     * server에서 관리자인지 아닌지 판단
     * 결과값을 받는다
     * @return(boolean) 관리자일 때 true
     * 
     */
	
	private boolean checkAdminHttp() {
		try {
			//URL을 설정해주고
			String data = URLEncoder.encode("usr", "UTF-8") + "=" + URLEncoder.encode(strUsername, "UTF-8");
			data += "&" + URLEncoder.encode("pw", "UTF-8") + "=" + URLEncoder.encode(strPassword, "UTF-8");

			URL url = new URL("https://instruments.example/app/checkAdmin.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			// write data from params
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String responseText;
			if ((responseText = rd.readLine()) != null) {
				//응답을 받는다
				JSONObject responseJSON = new JSONObject(responseText);

				//상태가 있고 ok면
				if (responseJSON.has("status") && responseJSON.get("status").equals("OK")) {
					try {
						//관리자인지 아닌지를 판단
						// Class = 1 : Admin
						if (responseJSON.getString("class").equals(USER_CLASS_ADMIN)) {	// === 1
							// Administration mode = TRUE !!!
							return true;
						} else {
							// Administration mode = FALSE !!!
							return false;
						}
					} catch (Exception e) {
						JOptionPane.showMessageDialog(this, "Error occured while checking admin! (Malformed response)",
								"Login Error", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
						return false;
					}
				}
				//에러면 에러메세지를 띄워준다
				else if (responseJSON.has("status") && responseJSON.get("status").equals("ERROR")) {
					JOptionPane.showMessageDialog(this, "[Error] " + responseJSON.getString("msg"), "Unknown Error",
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(this, "Unexpected error!", "Login Error",
							JOptionPane.ERROR_MESSAGE);
					throw new Exception();
				}
			}

			wr.close();
			rd.close();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
     * web에 있던 (전)cemma와 같이 DB에 연결해서 정보를 받아오기위함
     * 
     * @return(boolean)로그인상태
     * 
     */
	private boolean getLogin() {
		String query = "SELECT UserName,Class,UserClass,ActiveUser,Email FROM user"
				+ " WHERE UserName = '?' AND Passwd = '?'";

		try {
			PreparedStatement pstmt = null;
			pstmt.setString(1, strID);
			pstmt.setString(2, strPassWord);
			ResultSet rs = pstmt.executeQuery();
			if (rs.next() == false) {
				rs.close();
				pstmt.close();
				setClear();
				return false;
			} else {
				rs.close();
				pstmt.close();
				return true;
			}
		} catch (SQLException ee) {
			System.err.println(ee.toString());
			return false;
		}
	}

	/**
     * 계정이 DB에 있다면 그 계정에 해당하는 정보를 다 받아옴
     * 
     * @return(boolean)	parsing이 성공했는지 여부
     * 
     */
	private boolean getLoginHttp() {
		try { 
			String data = URLEncoder.encode("usr", "UTF-8") + "=" + URLEncoder.encode(strUsername, "UTF-8");
			data += "&" + URLEncoder.encode("pw", "UTF-8") + "=" + URLEncoder.encode(strPassword, "UTF-8");
			data += "&" + URLEncoder.encode("inst", "UTF-8") + "="
					+ URLEncoder.encode(CemmaController.selectedInstrument, "UTF-8");

			URL url = new URL("https://instruments.example/app/login.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			// write data from params
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String responseText = rd.readLine();
			wr.close();
			rd.close();
			// 응답이 비어 있으면 로그인 실패로 처리
			if (responseText == null) {
				return false;
			}

			//
			// json Conversion
			//
			JSONObject responseJSON = new JSONObject(responseText);
			//상태가 있고 ok면
			if (responseJSON.has("status") && responseJSON.get("status").equals("OK")) {

				try {
					//
					// set user information
					//
					strUsername = responseJSON.getString("usr");
					strClass = responseJSON.getString("class");
					strInstrument = responseJSON.getString("inst");
					strPermission = responseJSON.getString("permit");
					strLoginTime = responseJSON.getString("time");

					return true;
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, "Error occured while loging in!", "Login Error",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}
			//사용 가능한 시간대가 아닌 경우
			else if (responseJSON.has("status") && responseJSON.get("status").equals("OUT_OF_PERMISSION"))
			{
				JOptionPane.showMessageDialog(this,
						"[PERMISSION] You have authority to use this intrument only for PEAK time (9AM-5PM).",
						"Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
			//기기에 대한 권한이 설정되지 않은 경우
			else if (responseJSON.has("status") && responseJSON.get("status").equals("PERMISSION_NOT_SETUP"))
			{
				JOptionPane.showMessageDialog(this,
						"[PERMISSION] Your permission for this instrument is not setup yet. \nPlease contact to the administrator.",
						"Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
			//에러면
			else if (responseJSON.has("status") && responseJSON.get("status").equals("ERROR")) {
				JOptionPane.showMessageDialog(this, "[Error] " + responseJSON.getString("msg"), "Login Error",
						JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			} else {
				JOptionPane.showMessageDialog(this, "Unexpected Error!\n" + responseJSON.getString("msg"),
						"Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
     * 엔터가 눌렸음을 인식시킨다
     * 
     * @param e
     * 
     */
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode(); //엔터임을 인식시키기 위해 

		if (key == KeyEvent.VK_ENTER) { //엔터키가 눌렸을 경우 클릭 이벤트 발생
			btnLogin.doClick(); //프로그램에서 보턴을 클릭한 상황을 재현
		}

	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	/**
     * 해당 기기에 대한 비고를 server에서 받아와서 arraylist로 저장
     * 
     * @return(ArrayList<String>)
     * 
     */
	public ArrayList<String> getRemarks() {
		ArrayList<String> remarksList = new ArrayList<String>();

		try {
			if (cbxInstrName.getSelectedItem() == null) {
				return remarksList;
			}
//URL설정
			URL url = new URL("http://instruments.example/app/GetRemarks.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			// write data from params
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			//인스트루먼트 이름을 넘겨주고
			String data = URLEncoder.encode("inst", "UTF-8") + "="
					+ URLEncoder.encode(cbxInstrName.getSelectedItem().toString(), "UTF-8");
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			//데이터를 읽어온다
			if ((responseText = rd.readLine()) == null) {
				wr.close();
				rd.close();
				throw new Exception();
			}
			wr.close();
			rd.close();
			// json Conversion
			JSONObject responseJSON = new JSONObject(responseText);

			if (responseJSON.has("remarks")) {
				JSONArray remarks = (JSONArray) responseJSON.get("remarks");
				//읽어온 데이터를 저장한다
				for (int i = 0; i < remarks.length(); i++) {
					JSONObject remark = (JSONObject) remarks.get(i);
					remarksList.add(remark.getString("username") + " : " + remark.getString("remarks") + " : "
							+ remark.getString("date") + " : " + remark.getString("time"));
				}

				return remarksList;
			} else if (responseJSON.has("status") && responseJSON.get("status").equals("ERROR")) {

				//에러면 에러 메세지를 목록에 넣는다
				remarksList.add(responseJSON.getString("msg"));
				return remarksList;
			} else {
				JOptionPane.showMessageDialog(this, "Unexpected Error!", "Login Error", JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return remarksList;
		}
	}// end of getRemarks()

}
