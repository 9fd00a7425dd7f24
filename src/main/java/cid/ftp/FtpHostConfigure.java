/*
 * Stores one entry of the host list, either an FTP host with account, address and port or a folder
 * entry marked by directory. clone builds a new object and fills it through update, which copies
 * the string fields into new String objects.
 */
package cid.ftp;

/**
 * ホスト設定値格納クラスです。
 */
public class FtpHostConfigure implements Cloneable {
	/**
	 * ユーザーアカウント　データ
	 */
	public String	nameUser	= new String("");
	public String	passUser	= new String("");
	public String	acctUser	= new String("");
	
	/**
	 * ホスト　アドレス
	 */
	public String	nameHost		= new String("");
	public String	inetHost		= new String("");
	public String	caption		= new String("");
	/**
	 * Starts at 21, the standard FTP control port.
	 */
	public int		portHost	= 21;
	public String	description	= new String("");
	
	/**
	 * フォルダフラグ
	 */
	public boolean directory = false;

	/**
	 * ログインフラグです。
	 */
	public boolean login = false;

	public FtpHostConfigure() {
	}

	/**
	 * ディレクトリ設定か、ホスト設定かを判定します。
	 * @return ディレクトリ設定の場合、true。
	 */
	public boolean isDirectory() {
		// Folder entries are those made by createDefaultDirectoryConfigure or copied from one.
		return directory;
	}

	/**
	 * ホストキャプションです。
	 * @return ホストキャプション。
	 */
	public String toString() {
		return caption;
	}

	/**
	 * デフォルトのホストの設定を作成します。
	 * @return デフォルトのホストの設定値。
	 */
	public static FtpHostConfigure createDefaultHostConfigure() {
		return new FtpHostConfigure();
	}

	/**
	 * デフォルトのディレクトリ設定を作成します。
	 * @return デフォルトのディレクトリの設定値。
	 */
	public static FtpHostConfigure createDefaultDirectoryConfigure() {
		FtpHostConfigure configure = null;

		configure = new FtpHostConfigure();
		// A folder entry gets user name "default" and directory true; all other fields keep their
		// defaults.
		configure.nameUser = "default";
		configure.directory = true;
		return configure;
	}

	/**
	 * クローンです。
	 */
	public Object clone() {
		FtpHostConfigure config = null;
		config = new FtpHostConfigure();
		config.update(this);
		return config;
	}

	/**
	 * 更新します。
	 */
	public void update(FtpHostConfigure config) {
		// Fields are copied one by one, so config must be non-null and hold non-null strings.
		this.nameUser		=	new String(config.nameUser);
		this.passUser		=	new String(config.passUser);
		this.acctUser		=	new String(config.acctUser);
		this.nameHost		=	new String(config.nameHost);
		this.inetHost		=	new String(config.inetHost);
		this.caption		=	new String(config.caption);
		this.portHost	= config.portHost;
		this.description	= new String(config.description);
		this.directory		= config.directory;
		this.login		= config.login;
	}
}
