/*
 * Base for hosts identified by an InetAddress, to which string form, name and equality delegate.
 */
package cid.host;

import java.net.InetAddress;

public abstract class Host {

	public InetAddress hostInet = null;	//	InetAddressを保持

	public String toString() {
		return hostInet.toString();
	}

	public boolean equals(Object inet) {
		return hostInet.equals(inet);
	}

	public String getName() {
		return hostInet.getHostName();
	}
}
