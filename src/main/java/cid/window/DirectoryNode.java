/*
 * Tree node that always reports having children and can carry its own Vector of children beside
 * the inherited one.
 */
package cid.window;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class DirectoryNode extends DefaultMutableTreeNode{
	public Vector children = null;
	public DirectoryNode(Object userObject){
		super(userObject);
	}
	public DirectoryNode(Object userObject,Vector children){
		this(userObject);
		this.children = children;
	}

	public boolean isLeaf(){
		return false;
	}
}
