/*
 * Wraps one FTP data connection: after init hands its streams to the lower layer, sendStream
 * copies a local file out and receiveStream writes incoming bytes to a local file.
 */
package cid.ftp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class DataSocket extends Socket {
	/**
	 * FTPに関する下位層、ソケットに対する送受信処理のクラスです。
	 */
	protected LowLayerFTP	lowFTP = new LowLayerFTP();

	/**
	 * コンストラクタです。
	 * サーバーへの接続は外部に任せます。
	 */
	public DataSocket() {
		super() ;
	}

	/**
	 * コンストラクタです。
	 * サーバーへのコネクションを作成します。
	 */
	public DataSocket(InetAddress inetAddress, int nPort) throws IOException {
		super(inetAddress, nPort);
	}

	/**
	 * 初期化します。
	 * @return 正常に初期化された場合、true。
	 */
	public boolean init() {
		return lowFTP.init(this);
	}

	/**
	 * 破棄処理をします。
	 * @return 正常に破棄された場合、true。
	 */
	public boolean destroy() {
		return lowFTP.destroy();
	}

	public boolean sendStream(File file) {
		return lowFTP.send(file);
	}

	public boolean receiveStream(File file) {
		return lowFTP.streamReceive(file);
	}
}
