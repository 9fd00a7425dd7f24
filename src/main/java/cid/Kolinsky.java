/*
 * Starts the application and builds host-selector windows from XML configuration files. main sends
 * standard error to a log file, then opens a window for the default configuration. Each window's
 * Open menu shows a file chooser that builds another window through the same factory, and its Exit
 * menu or close box ends the whole process.
 */
package cid;

import cid.window.HostSelectorFrame;
import cid.xml.XML;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JFileChooser;

/**
 * CID コントローラー・クラスです。
 * アプリケーションの生成などを行います。
 */
public class Kolinsky {

	/**
	 * アプリケーションを起動します。
	 */
	public static void main(String[] args) {

		PrintStream log = null;
		try {
			// Stack traces printed later by the FTP classes land in this file; if it cannot be
			// created, standard error stays as it was.
			log = new PrintStream(new FileOutputStream("./log.txt"));
			System.setErr(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		HostSelectorFrame frame = createHostSelectorWindow(new File("./default.xml"));
		frame.setVisible(true);
	}

	/**
	 * 設定ファイルを選択させ、その設定のウィンドウを表示します。
	 */
	public static void open() {
		JFileChooser chooser= new JFileChooser();

		chooser.setDialogTitle("設定ファイルを選択");
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new OpenFileFilter());

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION){
			// Each selected file opens in a window of its own.
			File[] files = chooser.getSelectedFiles();
			for (int i = 0; files.length > i; i++) {
				HostSelectorFrame frame = createHostSelectorWindow(files[i]);
				frame.setVisible(true);
			}
		}
	}

	/**
	 * アプリケーションを終了します。
	 */
	public static void exit() {
		System.out.println("exit!");
		System.exit(0);
	}

	/**
	 * Loads the XML file, passes its root to the frame and wires the menus; closing any one window
	 * calls exit, so every other open window closes with it.
	 */
	public static HostSelectorFrame createHostSelectorWindow(File file) {

		HostSelectorFrame frame = null;
		XML xml = null;
		frame = new HostSelectorFrame();
		xml  = new XML();
		xml.load(file);
		frame.init(xml.root);

		// オープンメニューのアクションリスナを追加します。
		frame.addAppOpenActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open();
			}
		});

		// ファイルメニューの終了アクションリスナを追加します。
		frame.addAppExitActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});

		// ウィンドウリスナの追加
		frame.addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// ウィンドウクローズイベント
					exit();
				}
			}
		);

		// For a file named "site.xml" the title becomes "site.xml - Kolinsky".
		frame.setTitle(file.getName() + " - Kolinsky");
		return frame;
	}
}
