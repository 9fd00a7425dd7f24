/*
 * Tree node that always reports having children and records a path string, empty until set.
 */
package cid.window;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class FtpDirectoryNode extends DefaultMutableTreeNode{
	public Vector children = new Vector();
	public String path = "";

	public FtpDirectoryNode(){
		super();
	}
	public FtpDirectoryNode(Object userObject){
		super(userObject);
	}

	public boolean isLeaf(){
		return false;
	}
}
