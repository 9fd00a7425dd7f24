/*
 * Tree node that always reports having children, keeps its directory's listing apart from its
 * child nodes and records a path string, empty until set.
 */
package cid.window;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class FtpDirectoryNode extends DefaultMutableTreeNode{
	public Vector listing = new Vector();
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
