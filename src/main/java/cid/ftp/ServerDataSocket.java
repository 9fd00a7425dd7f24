/*
 * Listens for an active-mode data connection and hands it back as a DataSocket.
 */
package cid.ftp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerDataSocket extends ServerSocket {
	public ServerDataSocket(InetAddress inetAddress) throws IOException {
		// Port 0 lets the system pick a free port; the backlog is 1.
		super(0, 1, inetAddress);
	}
	
	public Socket accept() throws IOException {
		Socket socket = new DataSocket();
		implAccept(socket);
		return socket;
	}
}
