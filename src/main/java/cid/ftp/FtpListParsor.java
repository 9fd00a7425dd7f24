/*
 * Turns a saved LIST reply into FtpFileStatus objects. parse reads the file line by line,
 * analyzeRow splits each line on runs of spaces, and only rows with exactly nine fields become
 * entries; parse returns null if the file cannot be read.
 */
package cid.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

public class FtpListParsor {

	public static Vector parse(File text) {
		BufferedReader reader = null;
		Vector fileStatuses = new Vector();
		FtpFileStatus status = null;
		String line = null;
		Vector fields = null;
		Vector rawFields = new Vector();

		try {
			reader = new BufferedReader(new FileReader(text));
			while(reader.ready()) {
				line = reader.readLine();
				if ( line != null ) {
					rawFields.add(analyzeRow(line));
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		for ( Iterator i = rawFields.iterator(); i.hasNext(); ) {
			fields = (Vector)(i.next());
			// A "total 12" line has two fields and a symbolic-link row with "-> target" has
			// eleven, so both are skipped, as is any name containing a space.
			if ( fields.size() != 9 ) {
				continue;
			}
			status = new FtpFileStatus();
			status.permission = (String)fields.elementAt(0);
			// Field 1, the link count, is not kept.
			status.owner = (String)fields.elementAt(2);
			status.group = (String)fields.elementAt(3);
			status.length = (String)fields.elementAt(4);
			status.date = (String)fields.elementAt(5) + ' ' + fields.elementAt(6) + ' ' + fields.elementAt(7);
			status.name = (String)fields.elementAt(8);
			fileStatuses.add(status);
		}
		return fileStatuses;
	}

	/**
	 * 文字列を分解して、フィールド数をとわず返します。
	 * 例えば、
	 * lrwxrwxrwx   1 root   root      33 Aug  6  2002 kmail -> ../../usr/local/kde/bin/kmail
	 * という文字列が与えられた場合、
	 * lrwxrwxrwx
	 * 1
	 * root
	 * root
	 * 33
	 * Aug
	 * 6
	 * 2002
	 * kmail
	 * ->
	 * ../../usr/local/kde/bin/kmail
	 * と分解されます。
	 */
	protected static Vector analyzeRow(String rawRow) {

		int	beginPos = 0;
		int spacePos = 0;
		Vector result = new Vector();

		// For "a  b" the first space at index 1 gives "a", the extra space is skipped and the rest
		// gives "b"; a leading space yields an empty first field, and an empty line yields no
		// fields.
		while ( rawRow.length() > beginPos ) {
			spacePos = rawRow.indexOf(' ', beginPos);
			if ( spacePos != -1 ) {
				result.add(rawRow.substring(beginPos, spacePos));
				beginPos = spacePos + 1;
				while (( rawRow.length() > beginPos ) && ( rawRow.charAt(beginPos) == ' ' )) {
					beginPos++;
				}
			} else {
				if ( rawRow.length() > beginPos ) {
					result.add(rawRow.substring(beginPos));
				}
				break;
			}
		}
		return result;
	}
}
