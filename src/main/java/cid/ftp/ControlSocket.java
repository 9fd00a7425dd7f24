/*
 * Drives the FTP control connection: the constructor connects, init must run before any command so
 * the lower layer has its streams, and destroy closes them. Each command method only picks the
 * verb and the expected reply code, then calls command, which sends one line and reads reply lines
 * until one ends the reply. Every sent and received line is echoed to standard output and, when
 * trace is set, to the trace frame. A null result means sending or receiving failed or no final
 * line came.
 */
package cid.ftp;

import cid.window.FtpTraceFrame;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * コントロール - ソケット　クラスです。
 */
public class ControlSocket extends Socket {
	/**
	 * レスポンス受信ループの最大値です。
	 */
	final static int MAX_LOOP = 10;

	/**
	 * FTPハンドシェイク処理をトレースするフレーム。
	 */
	public FtpTraceFrame trace = null;

	/**
	 * FTPに関する下位層、ソケットに対する送受信処理のクラスです。
	 */
	protected LowLayerFTP lowFTP = new LowLayerFTP();

	/**
	 * コンストラクタです。
	 * サーバーへのコネクションを作成します。
	 */
	public ControlSocket(InetAddress inetAddress, int nPort) throws IOException {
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

	/**
	 * ユーザーを設定します。
	 * @return ホストのレスポンスを保持するコマンドリストを返します。
	 */
	public FtpCommandList USER(String userName) {
		return command("USER", userName, 331);
	}

	/**
	 * パスワードを設定します。
	 * @return ホストのレスポンスを保持するコマンドリストを返します。
	 */
	public FtpCommandList PASS(String passWord) {
		return command("PASS", passWord, 230);
	}

	/**
	 * 終了します。(ログオフ)
	 * @return コマンドリスト。
	 */
	public FtpCommandList QUIT() {
		// An empty argument makes command send the bare verb, here "QUIT".
		return command("QUIT", "", 221);
	}

	/**
	 * カレントディレクトリを取得します。
	 * @return コマンドリスト。
	 */
	public FtpCommandList PWD(String argument) {
		return command("PWD", argument, 257);
	}

	/**
	 * ディレクトリを作成します。
	 * @return コマンドリスト。
	 */
	public FtpCommandList MKD(String argument) {
		return command("MKD", argument, 257);
	}

	/**
	 * 作業ディレクトリを移動します。
	 * @return コマンドリスト。
	 */
	public FtpCommandList CWD(String argument) {
		return command("CWD", argument, 250);
	}

	/**
	 * ファイルを送信します。
	 * @return コマンドリスト。
	 */
	public FtpCommandList STOR(String argument) {
		return command("STOR", argument, 226);
	}

	/**
	 * ファイル一覧を取得します。
	 * @return コマンドリスト。
	 */
	public FtpCommandList LIST(String argument) {
		return command("LIST", argument, 226);
	}

	/**
	 * リモートホストにデータソケットの情報を教えるためのコマンドです。
	 */
	public FtpCommandList PORT(String argument) {
		return command("PORT", argument, 200);
	}

	/**
	 * ファイルの転送種別をASCIIもしくはバイナリのいずれかに設定する。。
	 */
	public FtpCommandList TYPE(String argument) {
		return command("TYPE", argument, 200);
	}

	public FtpCommandList DELE(String argument) {
		return command("DELE", argument, 250);
	}

	public FtpCommandList RMD(String argument) {
		return command("RMD", argument, 250);
	}

	public FtpCommandList CDUP() {
		return command("CDUP", "", 200);
	}

	/**
	 * パッシブ接続モードに切り替える。
	 */
	public FtpCommandList PASV() {
		return command("PASV", "", 227);
	}


	/**
	 * 転送モードを設定します。
	 */
	public FtpCommandList MODE(String argument) {
		return command("MODE", argument, 200);
	}
	
	/**
	 * 前ファイル名を設定します。
	 */
	public FtpCommandList RNFR(String argument) {
		return command("RNFR", argument, 350);
	}

	/**
	 * 変更ファイル名を設定します。
	 */
	public FtpCommandList RNTO(String argument) {
		return command("RNTO", argument, 250);
	}

	/**
	 * FTPコマンドを送受信します。
	 * @param command　コマンド。
	 * @param args 　引数。
	 * @param expect 期待するコマンド値。
	 * @return ホストのレスポスを保持するコマンドリストを返します。
	 */
	public FtpCommandList command(String command, String args, int expect) {
		FtpCommandList reply = new FtpCommandList();

		// With args "/pub" the line becomes "CWD /pub"; with "" no trailing space is added.
		if ( !args.equals("") ) {
			command = command + ' ' + args;
		}
		if(trace != null ) {
			trace.writeSend(command);
		}
		System.out.println("snd: " + command);
		if ( !lowFTP.send(command) ) {
			return null;
		}
		// reply only carries the expected code; receiveNext copies it into the list it builds.
		reply.SuccessCode = expect;
		return receiveNext(reply);
	}

	/**
	 * サーバーからのレスポンスを受信します。
	 * return サーバーのレスポンスを保持するコマンドリスト。
	 */
	public FtpCommandList receiveNext(FtpCommandList command) {
		FtpCommandList FtpCmds = new FtpCommandList();
		FtpCommand FtpCmd = null;
		int nLoop = 0;

		// nLoop grows on every test, so after 10 lines without an end marker the failing test
		// leaves it at 11 and the check below returns null; a break leaves it at 10 or less.
		while ( MAX_LOOP > nLoop++ ) {
			FtpCmd = new FtpCommand(null);
			if( !lowFTP.receive(FtpCmd) ) {
				return null;
			}
			System.out.println("rcv: " + FtpCmd);
			if(trace != null ) {
				trace.writeReceive(FtpCmd.toString());
			}
			FtpCmds.add(FtpCmd);
			// A line with a space after the three-digit code closes the reply; continuation lines
			// are kept and reading goes on.
			if ( FtpCmd.isEnd() ) {
				break;
			}
		}
		if ( nLoop > MAX_LOOP ) {
			return null;
		}
		if ( command != null ) {
			FtpCmds.SuccessCode = command.SuccessCode;
		}
		return FtpCmds;
	}
}
