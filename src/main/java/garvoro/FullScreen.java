/*
 * Opens a 400x400 AWT frame whose panel paints a red text string, with a button that moves that
 * panel into a borderless, screen-sized window. A click on the panel moves it back. The
 * full-screen window and its click listener are created only on the first switch and reused
 * afterwards. Closing the frame ends the whole JVM.
 */
package garvoro;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FullScreen extends Frame {
	
	Panel p = new Panel(){
		public void paint(Graphics g){
			Dimension d = getSize();
			g.setColor(Color.red);
			g.setFont(new Font("SansSerif", Font.PLAIN, 20));

			// The string is drawn with its baseline at the vertical middle and starts 70 px left
			// of the horizontal centre.
			g.drawString("\u00ef\u00bf\u00bd\u00cc\u00b0\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd \u00ef\u00bf\u00bd\u00c7\u00b3\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d4\u00b4\u00cf\u00b4\u00ef\u00bf\u00bd", d.width/2-70, d.height/2);
		}
	};
	Button b = new Button("FULL WINDOW");
	
	Window windowFullScreen;
	public FullScreen() {
		b.addActionListener(new ActionListener(){
			
			

			@Override
			
			public void actionPerformed(ActionEvent e) {				
				
				fullScreen(true);
			}
		});		
		setSize(400,400);
		add(p,BorderLayout.CENTER);
		add(b,BorderLayout.SOUTH);
		setVisible(true);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Exits the process, not just this frame.
				System.exit(0);
			}
		});
	}
	
	public void fullScreen(boolean b) {
		if(b) { // 풀스크린		
			Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
			//Frame의 Panel p를 제거
			remove(p);
			//화면전용 윈도우 생성
			if(windowFullScreen == null) {
			// Owned by this frame, and sized at 302 to cover the whole screen from (0,0).
			windowFullScreen = new Window(this);
			windowFullScreen.setLayout(new BorderLayout());
			windowFullScreen.setBackground(Color.black);
			windowFullScreen.setBounds(0,0,
					dimScreen.width, dimScreen.height);
			
			p.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent event) {
					fullScreen(false);
				}
			});
			}
			// The same panel instance is reused, so moving it between containers keeps its
			// painting and its listener.
			windowFullScreen.add(BorderLayout.CENTER, p);
			windowFullScreen.setVisible(true);
			// validate lays out the window after the panel is added.
			windowFullScreen.validate();
			
		} else { // 풀스크린 취소
			
			// This branch relies on windowFullScreen already existing. It is reached only from the
			// click listener, which is registered when the window is created.
			windowFullScreen.remove(p);
			windowFullScreen.setVisible(false);
			this.add(p, BorderLayout.CENTER);
			p.validate();
			setVisible(true);
			
		}
	}
	
	public static void main(String[] args) {
		new FullScreen();
	}
}
