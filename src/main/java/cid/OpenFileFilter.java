/*
 * Lets the configuration chooser show directories and files whose name ends in ".xml", compared
 * case-sensitively.
 */
package cid;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * コンフィグファイルフィルターです。
 */
class OpenFileFilter extends FileFilter {

	/**
	 * ファイル受入処理です。
	 * @return ファイルを受け入れるならば true。
	 */
	public boolean accept(File file) {
		String s = null;
		int i = 0;

		if (file.isDirectory()){
			return true;
		}
		s = file.getName();
		i = s.lastIndexOf('.');
		if (i == -1) {
			return false;
		} else {
			// The suffix runs from the last dot, so "a.tar.xml" passes while "a.XML" and "xml" do
			// not.
			if (s.substring(i).equals(".xml")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ファイルフィルターの説明文です。
	 */
	public String getDescription() {
		return "設定ファイル(*.xml)";
	}
}
