/*
 * Holds one logged-in FTP session over a control socket and caches the server's working directory
 * and its parsed listing, refreshing each only when its cache is null. Login connects, reads the
 * greeting, sends USER and PASS, then reads the working directory, fetches the first listing,
 * takes the separator from the root path and registers the session with the LocalHost. Listing and
 * file uploads each open a passive data connection: the PASV reply gives the address and port, a
 * DataSocket connects, the command goes over the control socket, data is streamed, and a
 * completion reply is read. Uploads, directory creation and removal, renames and file deletion clear
 * the cached listing so the next getList fetches it again.
 */
package cid.host;

import cid.ftp.ControlSocket;
import cid.ftp.DataSocket;
import cid.ftp.FtpCommand;
import cid.ftp.FtpCommandList;
import cid.ftp.FtpHostConfigure;
import cid.ftp.FtpListParsor;
import cid.window.FtpTraceFrame;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class FtpHost extends Host {

	private LocalHost host = null;				//	呼び出し元

	private ControlSocket control = null;		//	ftp制御用ソケット

	/**
	 * Working directory reported right after login, with the separator appended when it lacks one;
	 * isRoot and getFtpPath compare and build paths against it.
	 */
	private String root = null;		// ftpのルートディレクトリ
	/**
	 * Replaced at login by the first character of root.
	 */
	private char separator = '/';	// ftpセパレータ

	private String currentDirectory = null;	//	カレントディレクトリ
	/**
	 * Null means the next getList sends LIST again; a non-null value is served from this cache.
	 */
	private Vector currentNodeList = null;	// 現在のフォルダのリスト

	/**
	 * Last TYPE state sent to the server, so TYPE is re-sent only when an operation needs a
	 * different one.
	 */
	private String currentType = "A";		// 記録種別
	private String currentOctet = "8";	// オクテット

	private FtpListParsor parsorList = null;	// リスト内容を解析

	/**
	 * Records control traffic and LIST contents; created in Login and handed to the control
	 * socket.
	 */
	public FtpTraceFrame trace = null;

	public ChangeListener	progressListener = null;

	/**
	 * Instances come only from Login, which fills every field in order.
	 */
	private FtpHost(){
	}

	public Socket getControlSocket() {
		return control;
	}

	public char getFtpSeparator(){
		return separator;
	}

	//
	//	ログインFTP接続
	//
	public static FtpHost Login(FtpHostConfigure configure, LocalHost host) {

		FtpHost ftpHost = new FtpHost();
		ControlSocket control = null;
		FtpCommandList result = null;

		// The trace frame exists before connecting so it can be attached to the control socket
		// right after init.
		ftpHost.trace = new FtpTraceFrame(configure);
		ftpHost.trace.init();

		//
		//	コントロール接続
		//
		try{
			// A failed name lookup or connection ends the login with null.
			ftpHost.hostInet = InetAddress.getByName(configure.nameHost);
			control = new ControlSocket(ftpHost.hostInet,configure.portHost);

		}catch(Exception e){
			e.printStackTrace();
			ftpHost.trace.dispose();
			return null;
		}
		ftpHost.control = control;
		control.init();
		control.trace = ftpHost.trace;

		//	接続直後のホストからの応答を受け取る
		result = control.receiveNext(null);
		// No greeting reply means the session cannot continue, so login fails before USER is sent.
		if(result == null) return ftpHost.abandonLogin();

		//	ユーザ名送信
		if(control.USER(configure.nameUser).isSuccess() == false) return ftpHost.abandonLogin();

		//  パスワード送信
		if(control.PASS(configure.passUser).isSuccess() == false) return ftpHost.abandonLogin();

		// Set only after authentication succeeds.
		ftpHost.host = host;

		//	ディレクトリの調査
		ftpHost.root = ftpHost.getCurrentDirectory();
		ftpHost.currentDirectory = ftpHost.getCurrentDirectory();
		ftpHost.currentNodeList = ftpHost.getList();

		// A root such as "/home/user" gives the separator '/'.
		ftpHost.separator = getFtpSeparator(ftpHost.root);		// セパレータの設定
		// A login directory such as "/home/user" becomes "/home/user/", so names join to it as they
		// do to "/".
		if(ftpHost.root.endsWith(String.valueOf(ftpHost.separator)) == false) {
			ftpHost.root += ftpHost.separator;
			ftpHost.currentDirectory = ftpHost.root;
		}

		//	ログインホストの登録
		host.vectorLoginHost.add(ftpHost);

		return ftpHost;
	}

	//
	//	ログイン失敗時の切断
	//
	private FtpHost abandonLogin() {
		// Closes the connection and the trace frame of a failed login; Login returns the null.
		control.destroy();
		trace.dispose();
		return null;
	}

	//
	//	ログアウトFTP切断
	//
	public void Logout(LocalHost host){
		// QUIT is sent before the socket is destroyed so the server sees an orderly end of
		// session.
		control.QUIT();
		control.destroy();
		trace.setVisible(false);
		host.vectorLoginHost.remove(this);
	}

	//
	//	カレントディレクトリのファイルリスト取得
	//
	public Vector getList() {

		DataSocket data = null;
		FtpCommandList result = null;
		String args = "";
		File tempFile = null;

		// With a cached listing no command is sent; only a copy of the cache is returned.
		if(currentNodeList == null) {

			//	TYPE指定文字の指定
			if(!(currentType.equals("A"))){
				args += "A";
			}
			if(!(currentOctet.equals("8"))){
				if(args.equals("") == true){
					args += "8";
				}else{
					args += " 8";
				}
			}
			if(args.equals("") == false){
				if(control.TYPE(args).isSuccess() == false) {
					return null;
				}
				currentType = "A";

			}

			try{
				//	データ用ポート設定をPASVコマンドにより転送
				result = control.PASV();
				if(result.isSuccess() == false){
					return null;
				}
				InetAddress inet = InetAddress.getByName(((FtpCommand) result.elementAt(0)).getInet());
				int port = ((FtpCommand) result.elementAt(0)).getPort();

				data = new DataSocket(inet,port);
				data.init();

				//	LIST要求コマンド送信
				result = control.LIST("");
				// Only an error reply stops here, since LIST may first answer with a preliminary
				// reply; the next reply read must then be a success.
				if(result.isError() == true) {
					return null;
				}

				//	読込ヘッダの受信
				result = control.receiveNext(result);
				if(result.isSuccess() == false) {
					return null;
				}

				//	リストファイルの取得
				tempFile = File.createTempFile("kolinsky",null);
				tempFile.deleteOnExit();
				if(data.receiveStream(tempFile) == false) {
					return null;
				}
				trace.writeTextFile(tempFile,"LIST");
				currentNodeList = FtpListParsor.parse(tempFile);

			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				// As in store, the data socket is closed on every exit.
				if(data != null) data.destroy();
			}

		}

		// A copy is returned so callers cannot change the cached listing.
		return new Vector(currentNodeList);
	}

	//
	//	カレントディレクトリの取得
	//
	public String getCurrentDirectory() {

		Vector result = null;

		// PWD is sent only while the cache is empty, for instance after changeDirectory clears it.
		if(currentDirectory == null){
			result = control.PWD("");
			if(result != null){
				currentDirectory = ((FtpCommand) result.elementAt(0)).getDirectory();
			}
		}
		return new String(currentDirectory);
	}

	//
	//	ディレクトリの変更
	//
	public boolean changeDirectory(String newPath) {

		boolean result = false; 	// 結果
		FtpCommandList command = null;	// 結果レスポンスコマンド

		// Moving to the path already cached sends no CWD.
		if(newPath.equals(currentDirectory)){
			return true;
		}

		//	CWDコマンドによるディレクトリ変更
		command = control.CWD(newPath);
		if((command == null) || (command.isSuccess() == false)){
			result = false;
		}else{
			// Both caches are cleared so the next reads ask the server with PWD and LIST.
			currentDirectory = null;
			currentNodeList = null;
			result = true;
		}

		return result;
	}

	//
	//	ファイルの保存
	//
	public boolean store(String parent ,File file){

		boolean result = false;

		FtpCommandList portCommand = null;
		FtpCommandList storCommand = null;

		DataSocket data = null;

		String parentPath = null;		// 親フォルダ

		// The root path is used as is; any other parent gets a separator appended, so parent
		// "/pub" gives "/pub/" plus the file name.
		if(isRoot(parent)){
			parentPath = parent;
		}else{
			parentPath = parent + separator;
		}

		// For a directory only the folder itself is created; its contents are not sent.
		if(file.isDirectory()){			//	ファイルがディレクトリの場合
			//	MKDコマンドによるフルパス指定フォルダの作成
			currentNodeList = null;
			return control.MKD(parentPath + file.getName()).isSuccess();

		}else if(file.isFile()){		//	ファイルの場合
			//	TYPE指定文字の指定
			if(currentType.equals("I") == false) {
				// Uploads use binary type "I", remembered so later uploads skip the command.
				if(control.TYPE("I").isSuccess() == false) {
					return false;
				}
				currentType = "I";
			}
			//	オクテットの指定
			if(currentOctet.equals("8") == false) {
				if(control.TYPE("I 8").isSuccess() == false) {
					return false;
				}
				currentOctet = "8";
			}
			try{
				//	データ用ポート設定をPASVコマンドにより転送
				portCommand = control.PASV();
				if(portCommand.isSuccess() == false){
					return false;
				}
				InetAddress inet = InetAddress.getByName(((FtpCommand) portCommand.elementAt(0)).getInet());
				int port = ((FtpCommand) portCommand.elementAt(0)).getPort();

				data = new DataSocket(inet,port);
				if(data.init() == false) {
					return false;
				}
				//	STOR要求コマンド送信
				storCommand = control.STOR(parentPath + file.getName());
				// As in upload, only an error reply stops here, since STOR first answers with a
				// preliminary reply before the data is sent.
				if(storCommand.isError()) {
					return false;
				}

				//	ファイルの保存
				if(data.sendStream(file) == false) {
					return false;
				}

			}catch(Exception e){
				e.printStackTrace();
				return false;
			}finally{
				// The data socket is closed on every exit, and that close ends the stream so the
				// server can send its completion reply.
				if(data != null) data.destroy();
			}

			//	受信データの抽出
			if(control.receiveNext(storCommand).isSuccess() == false){
				return false;
			}

			//	現在のリストをクリア
			currentNodeList = null;
			return true;
		}

		// Reached when the path is neither a file nor a directory, for example when it does not
		// exist.
		return result;
	}

	//
	//	ファイルの保存(複数ファイル)
	//
	public boolean upload(String parent, File[] file){

		boolean result = false;

		FtpCommandList portCommand = null;
		FtpCommandList storCommand = null;

		DataSocket data = null;

		int fileCount = file.length;	// 新規ファイル数

		String parentPath = null;		// 親フォルダ

		if(isRoot(parent)){
			parentPath = parent;
		}else{
			parentPath = parent + separator;
		}

		for(int i=0;fileCount>i;i++){
			// A directory is created remotely and its contents uploaded by recursion under the new
			// path; the first failure stops the whole upload, leaving earlier entries on the
			// server.
			if(file[i].isDirectory()){		//	ファイルがディレクトリの場合
				//	MKDコマンドによるフルパス指定フォルダの作成
				if(control.MKD(parentPath + file[i].getName()).isSuccess() == false) return false;
				//	フォルダ以下を再帰
				if(upload(parentPath + file[i].getName(), file[i].listFiles()) == false) return false;

			}else if(file[i].isFile()){	//	ファイルの場合
				//	TYPE指定文字の指定
				if(currentType.equals("I") == false) {
					if(control.TYPE("I").isSuccess() == false) {
						return false;
					}
					currentType = "I";
				}
				//	オクテットの指定
				if(currentOctet.equals("8") == false) {
					if(control.TYPE("I 8").isSuccess() == false) {
						return false;
					}
					currentOctet = "8";
				}

				try{
					//	データ用ポート設定をPASVコマンドにより転送
					portCommand = control.PASV();
					if(portCommand.isSuccess() == false){
						return false;
					}
					InetAddress inet = InetAddress.getByName(((FtpCommand) portCommand.elementAt(0)).getInet());
					int port = ((FtpCommand) portCommand.elementAt(0)).getPort();

					data = new DataSocket(inet,port);
					if(data.init() == false) {
						return false;
					}
					//	STOR要求コマンド送信
					storCommand = control.STOR(parentPath + file[i].getName());
					// As in store, only an error reply stops here, so a preliminary reply lets
					// the data be sent.
					if(storCommand.isError()) {
						return false;
					}

					//	ファイルの保存
					if(data.sendStream(file[i]) == false) {
						return false;
					}

				}catch(Exception e){
					e.printStackTrace();
					return false;
				}finally{
					if(data != null) data.destroy();
				}

				//	受信データの抽出
				if(control.receiveNext(storCommand).isSuccess() == false){
					return false;
				}
			}
		}

		//	現在のリストをクリア
		currentNodeList = null;
		return true;
	}

	//
	//	ディレクトリの作成
	//
	public boolean makeDirectory(String newName){

		boolean result;

		//	カレントディレクトリ以下にディレクトリ作成
		if(control.MKD(newName).isSuccess()){
			result = true;
			currentNodeList = null;
		}else{
			result = false;
		}
		return result;
	}

	//
	//	ディレクトリの削除
	//
	public boolean removeDirectory(String oldName){
		boolean result = control.RMD(oldName).isSuccess();
		if(result == false){
			// The dialog shows on any RMD failure, with a message assuming files remain in the
			// directory.
			JOptionPane.showMessageDialog(null, "指定されたディレクトリにファイルが残っていて 削除できませんでした。");
		}else{
			currentNodeList = null;
		}
		return result;
	}

	//
	//	ファイルの削除
	//
	public boolean removeFile(String oldName){

		// 結果
		boolean result = false;

		//	ファイルの削除
		result = control.DELE(oldName).isSuccess();

		if(result)	currentNodeList = null;
		return result;
	}

	//
	//	ファイル名有効チェック
	//
	public boolean validFtpPath(String path){

		// Accepts only a single name component: "a b" and, with separator '/', "dir/x" are
		// rejected, while an empty string passes.
		if(path == null) {
			return false;
		}

		//	スペースの有無のチェック
		if(path.indexOf(" ") != -1){
			return false;
		}

		//	セパレータ文字の有無のチェック
		if(path.indexOf(separator) != -1){
			return false;
		}

		return true;
	}

	//
	//	指定パスがルートかどうかのチェック
	//
	public boolean isRoot(String path){

		// 結果
		boolean result = root.equals(path);

		return result;

	}
	//
	//	ディレクトリのFtpパスの取得
	//
	public String getFtpPath(TreePath path){

		StringBuffer result = new StringBuffer();
		Object[] array = path.getPath();	//	TreePathインスタンスからObjectの配列に変換

		//	ルートディレクトリの追加
		if(array.length > 0){
			result.append(root);
		}
		//	ルートディレクトリの次のパスの追加
		if(array.length > 1){
			result.append(array[1].toString());
		}
		//	次以下からはセパレータ付きで追加
		for(int i=2;array.length > i;i++){
			result.append(separator + array[i].toString());
		}

		return result.toString();
	}

	//
	//	セパレータの取得
	//
	public static char getFtpSeparator(String directory){

		// 結果
		char result = '/';

		//	セパレータの取得
		result = directory.charAt(0);

		return result;

	}

	//
	//	IPアドレスの指定書式取得
	//
	public static String getStringInet(InetAddress inet){
		return inet.getHostAddress().replace('.',',');
	}

	//
	//	ポートの指定書式取得
	//
	public static String getStringPort(int port){

		//	10進数を16進数に変換
		String hex = Integer.toHexString(port);

		//	16進数4桁に変換
		while(4 > hex.length()){
			hex = "0" + hex;
		}

		//	上位桁と下位桁に10進数化して返す
		return Integer.toString(Integer.parseInt(hex.substring(0,2),16)) + ","
			+ Integer.toString(Integer.parseInt(hex.substring(2),16));
	}

	public void clearList() {
		// Forces the next getList to fetch a fresh listing.
		currentNodeList = null;
	}

	//
	//	ファイル名変更
	//
	public boolean renameFile(String fromName, String toName){

		FtpCommandList rename = null;

		//	RNFRコマンド送信
		rename = control.RNFR(fromName);
		// RNTO is sent only after RNFR succeeds.
		if(rename.isSuccess() == false) {
			return false;
		}
		//	RNTOコマンド送信
		rename = control.RNTO(toName);
		if(rename.isSuccess() == false) {
			return false;
		}

		currentNodeList = null;
		return true;
	}
}
