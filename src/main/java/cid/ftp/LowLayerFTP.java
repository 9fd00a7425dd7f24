/*
 * Owns the streams of one socket for either connection type. init must be called first; after that
 * send writes a command line or a file, receive reads one reply line, and streamReceive copies
 * incoming bytes to a file. Failures are printed as stack traces and reported as false rather than
 * thrown.
 */
package cid.ftp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

/**
 * 低層のソケットを用いた送受信処理クラスです。
 */
public class LowLayerFTP {

	protected Socket socket = null;
	protected DataOutputStream send = null;
	protected DataInputStream receive = null;
	protected BufferedReader reader = null;

	/**
	 * 初期化します。
	 * @return 正常に初期化された場合、true。
	 */
	public boolean init(Socket socket) {
		boolean result = true;
		try {
			send = new DataOutputStream(socket.getOutputStream());
			receive = new DataInputStream(socket.getInputStream());
			// The reader buffers from the same stream as receive, so a socket is read through only
			// one of them: lines for control, raw bytes for data.
			reader = new BufferedReader(new InputStreamReader(receive));
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * 破棄処理をします。
	 * @return 正常に破棄された場合、true。
	 */
	public boolean destroy() {
		boolean result = true;
		try {
			send.flush();
			send.close();
			receive.close();
			reader.close();
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * コマンドを送信します。
	 */
	public boolean send(String command) {
		boolean result = true;

		try {
			// writeBytes sends only the low byte of each char, so the line must be ASCII; FTP
			// lines end in CR LF.
			send.writeBytes(command + "\r\n");
			send.flush();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * ファイルを送信します。
	 */
	public boolean send(File file) {
		boolean result = true;
		FileInputStream stream = null;
		byte[] buffer = new byte[1024];
		int read = 0;

		try {
			stream = new FileInputStream(file);
			while( true ) {
				// Copies in 1024-byte chunks and flushes once at end of file.
				read = stream.read(buffer);
				if ( read == -1 ) {
					send.flush();
					break;
				}
				send.write(buffer, 0, read);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * データストリームを受信し、ファイルに出力します。
	 */
	public boolean streamReceive(File file) {
		boolean result = true;
		FileOutputStream stream = null;
		int read = 0;
		byte[] buffer = new byte[1024];

		try {
			stream = new FileOutputStream(file);
			// read waits for data, so the loop copies until the server closes the connection.
			while(true) {
				read = receive.read(buffer);
				if ( read == -1 ) {
					break;
				}
				stream.write(buffer, 0, read);
			}
		} catch (SocketException e) {
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		try {
			stream.flush();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		System.out.println("List file: " + file.getPath());
		return result;
	}

	/**
	 * サーバーレスポンスの受信をします。
	 * 1行改行しか入っていないとエラ〜
	 */
	public boolean receive(FtpCommand command) {
		boolean result = true;

		try {
			// At end of stream readLine gives null, which is stored and still reported as true.
			command.command = reader.readLine();
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
