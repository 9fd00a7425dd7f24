/*
 * Keeps a read-only log of one FTP session in a text area: writeSend and writeReceive append lines
 * tagged "snd:" and "rcv:", and writeTextFile copies a whole file between begin and end markers.
 * The constructor only sets the title, so init must run before the frame is shown to build the
 * text area and the File menu with Save and Close.
 */
package cid.window;

import cid.ftp.FtpHostConfigure;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class FtpTraceFrame extends JFrame {
	public JTextArea	text = new JTextArea();

	public JMenuItem	menuSave = new JMenuItem("Save");
	public JMenuItem	menuClose = new JMenuItem("Close");

	/**
	 * The title comes from the host configuration's toString, so each host's trace window is
	 * labelled apart.
	 */
	public FtpTraceFrame(FtpHostConfigure host) {
		super(host.toString()+" - FTP Trace Frame");
	}

	public void init()
	{
		JScrollPane scroll = new JScrollPane(text);
		JMenuBar menubar = new JMenuBar();

		text.setFont(new Font("DialogInput",Font.PLAIN,11));
		text.setEditable(false);
		scroll.setPreferredSize(new Dimension(450,200));
		getContentPane().add(scroll);

		menuSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				FtpTraceFrame.this.save();
			}
		});
		menuClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				FtpTraceFrame.this.close();
			}
		});

		JMenu menu = new JMenu("File");
		menu.add(menuSave);
		menu.add(menuClose);
		menubar.add(menu);
		setJMenuBar(menubar);

		pack();
	}

	/**
	 * Only hides the frame; the text area keeps its contents, so showing it again continues the
	 * same log.
	 */
	public void close(){
		setVisible(false);
	}
	public void save(){
		JFileChooser dialog = new JFileChooser();
		boolean stat = false;
		int dialogstat = JFileChooser.CANCEL_OPTION;

		// ダイアログのタイプを保存用に設定
		dialog.setDialogType(JFileChooser.SAVE_DIALOG);
		// ファイルのみ選択可能に設定
		dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

		//複数ファイルの選択を不可にする
		dialog.setMultiSelectionEnabled(false);

		// 保存ダイアログ表示し，選択されたらファイルをセット
		dialogstat = dialog.showSaveDialog(null);
		// Cancelling the chooser skips saving without any message.
		if(dialogstat == JFileChooser.APPROVE_OPTION) {
			try (OutputStreamWriter out = new OutputStreamWriter( new FileOutputStream(dialog.getSelectedFile()) )) {
				text.write(out);
				stat = true;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// stat stays false when opening or writing the file threw, which brings up the error
			// dialog.
			if (stat==false) {
				JOptionPane.showMessageDialog(null,
						"書き込みに失敗しました",	"ストリームの書き込み",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	public void writeTextFile(File f,String title){
		BufferedReader fd = null;

		// The file's lines are bracketed by "title: +" and "title: -" lines so its start and end
		// stand out in the log.
		text.append(title+": +\n");
		try{
			fd = new BufferedReader(new FileReader(f));
			// Lines are read while the reader reports buffered data; a null line is skipped rather
			// than appended.
			while(fd.ready()){
				String data;
				data = fd.readLine();
				if(data!=null){
					text.append(data+"\n");
				}
			}
			fd.close();

		}catch(Exception e){
			e.printStackTrace();
			text.append("error: "+f+" is read error.");
		};
		text.append(title+": -\n");
		text.revalidate();
	}
	public void writeSend(String message){
		// A message containing USER or PASS anywhere is replaced whole, so the credential itself
		// is not logged; "PASS secret" becomes "snd: PASS xxxxx", and if both words appear the
		// PASS check runs last and wins.
		if(message.indexOf("USER")!=-1){
			message = "USER xxxxx";
		}
		if(message.indexOf("PASS")!=-1){
			message = "PASS xxxxx";
		}
		text.append("snd: "+message+"\n");
		text.revalidate();
	}
	public void writeReceive(String message){
		text.append("rcv: "+message+"\n");
		text.revalidate();
	}
}
