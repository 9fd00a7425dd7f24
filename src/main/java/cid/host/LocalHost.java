/*
 * Represents the local machine and holds the FTP sessions that Login adds and Logout removes.
 */
package cid.host;

import java.net.InetAddress;
import java.util.Vector;

public class LocalHost extends Host {

	public Vector vectorLoginHost = null;	//	ログインホストのリスト

	//	コンストラクタ
	public LocalHost(){
		super();
		vectorLoginHost = new Vector();
		try{
			hostInet = InetAddress.getLocalHost();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
