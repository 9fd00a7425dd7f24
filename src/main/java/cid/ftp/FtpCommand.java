/*
 * Holds one raw reply line from the server and reads fields out of it by fixed positions: the
 * three-digit code from characters 0 to 2, the multi-line marker at character 3 and the text after
 * it. getInet and getPort decode the address list of a passive-mode reply, and getDirectory takes
 * the quoted path from a reply. Lines shorter than four characters carry no marker; getMessage
 * needs at least four characters for substring(4).
 */
package cid.ftp;

/**
 * FTPコマンドクラス。
 * サーバーのレスポンスを解析し、冗長なコマンドを簡単に扱うためのラッパークラスです。
 * 
 * サーバーのレスポンスです。
 * エラーコードのレスポンスは各社のホストによって異なりますが、
 * リファレンス(RFC)では以下の定義しかないため、あくまで参考にとどめて下さい。
 * より具体的なレスポンスの詳細は各社のホストフォーラムをあたって下さい。
 * <設定値>
 *     1xx 正の予備回答
 *     2xx 正の成功回答
 *     3xx 正の中間回答
 *     4xx 負の過渡的失敗回答
 *     5xx 負の失敗回答
 */
public class FtpCommand {
	public String command = null;

	public String toString() {
		return command;
	}
	
	public boolean equals(Object obj) {
		return obj instanceof FtpCommand && command.equals(((FtpCommand) obj).command);
	}

	/**
	 * コンストラクタです。
	 * 受信データを解析します。
	 * @param command
	 */
	public FtpCommand(String command) {
		this.command = command;
	}
	
	
	/**
	 * サーバーのレスポンスです。
	 * @des {H1}{H2}{H3}{D} [the message by a server]
	 */
	public int getCommand() {
		// For "257 created" the digits 2, 5 and 7 give 200 + 50 + 7 = 257.
		return getCommand1() * 100 + getCommand2() * 10 + getCommand3();
	}
	
	/**
	 * 規定値：H1
	 * 1 正の予備回答
	 * 2 正の成功回答
	 * 3 正の中間回答
	 * 4 負の過渡的失敗回答
	 * 5 負の失敗回答
	 */
	public int getCommand1() {
		return Integer.parseInt(command.substring(0,1),10);
	}

	/**
	 * 規定値：H2（2桁目）
	 * 0 文法
	 * 1 情報
	 * 2 接続
	 * 3 認証
	 * 4 未使用
	 * 5 ファイルシステム
	 */
	public int getCommand2() {
		return Integer.parseInt(command.substring(1,2),10);
	}

	/**
	 * 規定値：H3（3桁目）
	 * H2 の区分をさらに細かく分けた値です。
	 */
	public int getCommand3() {
		return Integer.parseInt(command.substring(2,3),10);
	}
	
	/**
	 * 複数行からなるレスポンスの開始かどうかのフラグです。
	 * @return 複数行からなるのレスポンスの開始である場合、true。
	 */
	public boolean isBegin() {
		if ( command.length() > 3 && command.charAt(3) == '-' ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 複数行からなるレスポンスの終了かどうかのフラグです。
	 * @return 複数行からなるレスポンスの終了である場合、true。
	 */
	public boolean isEnd() {
		// Only a three-digit code and a space end the reply; other text is a continuation line.
		if ( command.matches("\\d{3} .*") ) {
			return true;
		}
		return false;
	}

	/**
	 * 接続からの補足説明です。
	 * @return 各コマンドによって意味が異なります。
	 */
	public boolean isDescription() {
		// Lines starting with a space are treated as continuation text, as are lines with a dash
		// after the code.
		if ( command.startsWith(" ") ) {
			return true;
		}
		if ( isBegin() ) {
			return true;
		}
		return false;
	}


	/**
	 * 補足説明です。
	 * Fatal error （実行不能）などです。
	 * @return メッセージを返します。
	 */
	public String getMessage() {
		String message = null;

		// "230-Welcome" gives "Welcome", " more text" is returned whole, and "230 OK" gives "OK".
		if ( this.isDescription() ) {
			if ( this.isBegin() ) {
				message = command.substring(4);
			} else {
				message = new String(command);
			}
		} else {
			message = command.substring(4);
		}
		return message;
	}


	/**
	 * ダブルクォートに囲まれた文字列を取得します。
	 */
	public String getDirectory() {
		return getDoubleQuoteInstance(command);
	}

	/**
	 * 接続先ホストのアドレスを取得します。
	 * @return
	 * 取得例
	 * 227 Entering Passive Mode (127,0,0,1,156,147)
	 * 127.0.0.1
	 */
	public String getInet() {
		String str_raw = getParenthesesInstance(command);
		int nSizeStrRaw = str_raw.length();
		int i = 0;
		int nLoopComma = 0; 
		StringBuffer sb = new StringBuffer();

		// Copies characters up to the fourth comma, so "127,0,0,1,156,147" yields "127,0,0,1",
		// then the commas become dots.
		while( nSizeStrRaw > i) {
			if ( str_raw.charAt(i) == ',' ) {
				nLoopComma++;
			}
			if ( 4 <= nLoopComma ) break;
			sb.append(str_raw.charAt(i));
			i++;
		}
		return (sb.toString()).replace(',', '.');
	}

	/**
	 * 接続先ホストのポートを取得します。
	 * @return
	 * 取得例
	 * 227 Entering Passive Mode (127,0,0,1,156,147)
	 * 127.0.0.1:40083
	 * 解析 10進数0x9c93に合わせます。
	 * A.B.C.D,W,Xの形式で表されるアドレスとポート番号は合計6つの10進数です;
	 * アドレスはA.B.C.Dのように記述します。
	 * ポート番号はW,Xのように記述します;
	 * Wは256で乗算した後、Xが加算されたポート(10進)を表します。
	 */
	public int getPort() {
		String str_raw = getParenthesesInstance(command);
		int nSizeStrRaw = str_raw.length();
		int i = 0;
		int nLoopComma = 0;
		String str_port = null;
		String str_u = null;
		StringBuffer sb = new StringBuffer();
		int pos = 0;

		// Collects what follows the fourth comma, for example "4,1" from "10,0,0,2,4,1".
		while( nSizeStrRaw > i) {
			if ( 4 <= nLoopComma ) {
				sb.append(str_raw.charAt(i));
			}
			if ( str_raw.charAt(i) == ',' ) {
				nLoopComma++;
			}
			i++;
		}
		str_port = sb.toString();
		pos = str_port.indexOf(',');
		String str_a = str_port.substring(0, pos);
		String str_b = str_port.substring(pos+1);
		str_u = Integer.toHexString(Integer.parseInt(str_a));
		str_port = Integer.toHexString(Integer.parseInt(str_b));
		// Padding the low byte to two hex digits makes the concatenation equal high*256+low: 4 and
		// 1 give "4" + "01" = 0x401 = 1025.
		while (2 > str_port.length()) {
			str_port = "0" + str_port;
		}
		str_u = str_u + str_port;
		return Integer.parseInt(str_u, 16);
	}

	/**
	 * ダブルクォーテーションで囲まれた部分を返します。
	 * @return ダブルクォーテーション部。
	 */
	public static String getDoubleQuoteInstance(String s) {
		int i = 0;
		int nTail = 0;

		StringBuffer sb = new StringBuffer();

		// The result is the text between the first two quotes, so 257 "/pub" created gives /pub.
		nTail = s.indexOf('"', 0);
		i = nTail + 1;
		nTail = s.indexOf('"', i);
		sb.append(s.substring(i, nTail));
		return sb.toString();
	}

	/**
	 * "()"に囲まれた部分を返します。
	 * @return "()"の部分。
	 */
	public static String getParenthesesInstance(String s) {
		int i = 0;
		int nTail = 0;

		StringBuffer sb = new StringBuffer();

		nTail = s.indexOf('(', 0);
		i = nTail + 1;
		// Takes the text between the first '(' and the next ')'.
		nTail = s.indexOf(')', i);
		sb.append(s.substring(i, nTail));
		return sb.toString();
	}
}
