/*
 * Wraps one token, either a bracketed tag or the text between tags, and answers questions about it
 * by scanning its raw characters.
 */
package cid.xml;

/**
* The class aid <code>xml</code> class.A.k.a. it's brace xml element (well like this is xml block document beginnning from left brace). This type mean aware rest of this block.As minimun this is one brace elements <simple/>.
*/

public class xmlNode {

	public String literal=null;
	public String element=null;

	public String toString(){	return literal;}

	public xmlNode(){super();}
	
	public xmlNode(String line){
		this();
		literal=line;
		}


	/*
		There is here <?xml version='1.0' encoding='utf-8'?> namely.

	*/
	public boolean isProcessingInstruction(){
		if(literal.startsWith("<?")) return true;
		return false;
	}
	
	public boolean isOpen(){
		boolean b=true;
		
		if(isElement()) b=false;

		if(literal.startsWith("</")) b=false;

		return b;
		}

	public boolean isClose(){
		if(literal.startsWith("</")) return true;
		
		// A self-closing tag such as <simple/> counts as closing, and isOpen also accepts it.
		if(literal.endsWith("/>")) return true;

		return false;
		}

	public boolean isElement(){
		if(literal.charAt(0)=='<') return false;
		
		return true;
		}

	public String getValue(String key){
		char l=0;
		final short LAWN=0, BOUND=1;
		String ret;
		int c=literal.length();
		short mode=LAWN;
		StringBuffer sb=new StringBuffer();

		// The first match of key anywhere in the tag is used, then the text up to the next quote.
		// For <account host_name="h"> this gives h. Returns null if the key or either quote is
		// missing.
		int k=literal.indexOf(key);

		if (k==-1) return null;

		while(c>k){
			l=literal.charAt(k);
			if(l=='"') {mode=BOUND; break;}
			k++;
			}

		if(mode!=BOUND) return null;
		k++;
		mode=LAWN;

		while(c>k){
			l=literal.charAt(k);
			if(l=='"') {mode=LAWN; break;}
			sb.append(l);
			k++;
		}
		
		if(mode!=LAWN) return null;
		ret=sb.toString();
		return ret;
		}


	public String getName(){
		final short LAWN=0, BOUND=1;
		String ret;
		int k=1,c=literal.length();
		StringBuffer sb=new StringBuffer();
		short mode=LAWN;
		
		// Skips < and any / or ?, then reads to a space or >, so </directory> gives directory.
		// Returns "" if neither stop is found.
		if(literal.charAt(1)=='/') k++;
		if(literal.charAt(1)=='?') k++;
		
		while(c>k){
			if(literal.charAt(k)==' ') {mode=BOUND;break;}
			if(literal.charAt(k)=='>') {mode=BOUND;break;}
			 sb.append(literal.charAt(k));
			k++;
			}
		
		if(mode!=BOUND) return "";
		ret=sb.toString();
		return ret;
		}	
}
