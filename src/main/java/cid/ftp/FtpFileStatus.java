/*
 * Holds one parsed entry of a directory listing as text fields filled in by FtpListParsor.
 */
package cid.ftp;

public class FtpFileStatus {
	public String name = null;
	public String owner = null;
	public String group = null;
	public String permission = null;
	public String date = null;
	public String length = null;

	public String toString() {
		return name;
	}
	
	public boolean isDirectory() {
		// A permission string such as "drwxr-xr-x" marks a directory; it must be non-empty.
		return ( permission.charAt(0) == 'd' );
	}
	
	/**
	 * True only for the "." and ".." entries.
	 */
	public boolean isDotFile() {
		boolean bDotFile = false;

		if ( name.equals(".")) {
			bDotFile = true;
		}
		if ( name.equals("..")) {
			bDotFile = true;
		}
		return bDotFile;
	}

	/**
	 * ベクター形式にして返します。
	 */
	public java.util.Vector getVector() {
		// The order name, owner, group, length, date, permission differs from the field
		// declarations and from print.
		java.util.Vector result = new java.util.Vector();
		result.add(name);
		result.add(owner);
		result.add(group);
		result.add(length);
		result.add(date);
		result.add(permission);
		return result;
	}
	
	public void print() {
		System.out.println("name: "+name);
		System.out.println("owner: "+owner);
		System.out.println("group: "+group);
		System.out.println("permission: "+permission);
		System.out.println("date: "+date);
		System.out.println("length: "+length);
	}
}
