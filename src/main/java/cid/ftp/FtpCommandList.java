/*
 * Collects the reply lines of one command together with the code expected for success.
 */
package cid.ftp;

import java.util.Iterator;
import java.util.Vector;

/**
 * FTPコマンドリストクラスです。
 * サーバーのレスポンスを保持します。
 * 各レスポンスに対して、期待する結果（成功は何）
 */
public class FtpCommandList extends Vector {
	
	public int SuccessCode = 0;

	/**
	 * True as soon as any line carries the expected code or any 2xx code; with SuccessCode left at
	 * 0 only 2xx lines count.
	 */
	public boolean isSuccess() {
		boolean bResult = false;
		Iterator iterator = this.iterator();
		FtpCommand command = null;

		while(iterator.hasNext()) {
			command = (FtpCommand) iterator.next();
			if ( command.getCommand() == SuccessCode ) {
				bResult = true;
				break;
			}
			if ( command.getCommand1() == 2 ) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}

	/**
	 * True if any line is a 4xx or 5xx reply; a list of only 1xx lines or unexpected 3xx lines is
	 * neither success nor error.
	 */
	public boolean isError() {
		boolean bResult = false;
		Iterator iterator = this.iterator();
		FtpCommand command = null;

		while(iterator.hasNext()) {
			command = (FtpCommand)iterator.next();
			if ( command.getCommand1() == 4 ) {
				bResult = true;
				break;
			}
			if ( command.getCommand1() == 5 ) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}
}
