/*
 * Loads a preferences file into a Swing tree of FTP host entries. The file is flattened to one
 * string and cut into tag and text tokens. Processing-instruction tokens are dropped. One iterator
 * then walks the tokens, and constructionTreeNode recurses on each opening tag so that nested tags
 * become child nodes.
 */
package cid.xml;

import cid.ftp.FtpHostConfigure;
import cid.window.DirectoryNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
* This class reads the FTP host tree from an XML preferences file.
*/
public class XML {

	/**
	 * Holds the tree from the most recent load and stays null until a file is loaded.
	 */
	public DefaultMutableTreeNode root=null;

	public boolean load(File pref){		
		boolean ret=false;
		xmlNode n=null;

		String document=read(pref);
		// A file that cannot be read leaves root as it was and reports failure.
		if(document==null) return ret;
		// Tokens keep document order: <a t="x">hi</a> gives the opening tag, hi, and </a>.
		AbstractList tokens=orderDocument(document);
		
			for(Iterator it=tokens.iterator();it.hasNext();){
			 xmlNode t=(xmlNode)it.next();
			 if(t.isProcessingInstruction()) it.remove();
		 }

		 // The first remaining token is taken as the root tag, and the same iterator is passed on
		 // so the walk resumes right after it.
		 Iterator it=tokens.iterator();
		 n=(xmlNode)it.next();
		 root=constructionTreeNode(n,it);
		 ret=true;

		return ret;
	}

	/**
	 * Each call consumes tokens from the shared iterator until it meets a closing tag named like
	 * n; a self-closing n has no content and consumes none. On return, the caller's iterator is
	 * already past n's subtree. Only kolinsky, directory and account produce a node, and a
	 * missing attribute leaves its field empty.
	 */
	DefaultMutableTreeNode constructionTreeNode(xmlNode n,Iterator it){
		
		DefaultMutableTreeNode newOne=null,returned=null;
		FtpHostConfigure destination=null;
		
	
		if (n.getName().equals("kolinsky")){
			destination=new FtpHostConfigure();
			destination.directory=true;
			destination.caption=Objects.toString(n.getValue("title"),"");
			returned=newOne=new DirectoryNode(destination);		
		}

		if (n.getName().equals("directory")){
			destination=new FtpHostConfigure();		
			destination.directory=true;
			destination.caption=Objects.toString(n.getValue("title"),"");
			returned=newOne=new DirectoryNode(destination);		
		}

		if (n.getName().equals("account")){
			destination=FtpHostConfigure.createDefaultHostConfigure();
			destination.caption=Objects.toString(n.getValue("title"),"");
			destination.nameHost=Objects.toString(n.getValue("host_name"),"");
			destination.nameUser=Objects.toString(n.getValue("user_name"),"");
			destination.passUser=Objects.toString(n.getValue("passwd"),"");
			returned=newOne=new DefaultMutableTreeNode(destination);
		}
		
		xmlNode t;
		while(!n.isClose() && it.hasNext()){
			 t=(xmlNode)it.next();
			 // Opening tags recurse, so their children attach to that child rather than to newOne.
			 if(t.isOpen()) newOne.add(constructionTreeNode(t,it));
			
			 if(t.isElement()) {
			 	// Text between tags is stored on n and as the entry's description, and later text
			 	// overwrites earlier text.
			 	n.element=t.toString();
			 	destination.description=t.toString();
			 	}

			 // Only an end tag, not a self-closing child, ends n.
			 if(t.isClose() && !t.isOpen() && n.getName().equals(t.getName())) break;
		 }
		return returned;
	}
	
	
	/**
	 * Lines are trimmed, blank ones skipped, and the rest joined with no separator. Returns null
	 * if opening or reading throws.
	 */
	String read(File fileName){
		String ret=null;
		BufferedReader br=null;
		StringBuffer sb=new StringBuffer();
		String line=null;
		
		try{
	
			br=new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
			while(br.ready()){
				line=br.readLine();
				if(line!=null){
					line=line.trim();
					if(!line.equals("")) sb.append(line);
					}
				}
			br.close();
			}
		catch(Exception e){ e.printStackTrace(); return null;}
		ret=sb.toString();
		return ret;
	}

	/*
	Splits the document into its brace elements and the text between them, keeping their order.
	*/
	
	Vector orderDocument(String document){
		
		StringBuffer sb=new StringBuffer();
		int c=document.length();
		char l;
		Vector data=new Vector();

		// A '<' flushes pending text as a token and starts a tag, and a '>' ends and flushes the
		// tag. Text after the last '>' is never added.
		for(int i=0;c>i;i++){
			l=document.charAt(i);
			if(l=='<') {
				if (!sb.toString().equals("")) data.add(new xmlNode(sb.toString())); // create xmlNode type from last string 
				sb=new StringBuffer();
				sb.append(document.charAt(i)); // instr creation new string
			}
			else
				if(l=='>'){
					sb.append(document.charAt(i));
					data.add(new xmlNode(sb.toString())); // create xmlNode type
					sb=new StringBuffer(); //start new string
					}
				else sb.append(document.charAt(i));
			}
		

		return data;
	}
}
