/*
 * The remote-file jobs of NetFileFrame, through its menus, against the embedded server: browse,
 * refresh, upload, remove files, rename, create and remove directories, trace and log out.
 */
package cid.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cid.host.FtpHost;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Every test starts from the same remote files in the server user's home: readme.txt at the root,
 * plus pub holding a.txt and an empty doc directory. It then logs in afresh, and results are
 * checked straight on disk.
 */
public class NetFileFrameTest extends FtpTestSupport {
	private HostSelectorFrame hostFrame;
	private NetFileFrame frame;

	@Before
	public void loginToFreshFiles() throws Exception {
		// Wiping the home first undoes whatever an earlier test uploaded, renamed or removed.
		for (File file : home.listFiles()) {
			delete(file);
		}
		Files.writeString(new File(home, "readme.txt").toPath(), "read me");
		new File(home, "pub/doc").mkdirs();
		Files.writeString(new File(home, "pub/a.txt").toPath(), "a");
		hostFrame = openDefault();
		frame = login(hostFrame);
	}

	@After
	public void logout() throws Exception {
		// A test may already have logged out, so Logout runs only while the window is still
		// displayable.
		if (frame.isDisplayable()) {
			onEdt(frame::Logout);
		}
		for (Frame window : Frame.getFrames()) {
			window.dispose();
		}
	}

	/**
	 * Children are deleted before their directory, because File.delete cannot remove a directory
	 * that still has entries. listFiles is null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Menu items are reached by field name and clicked on the event thread, so the test waits
	 * until the command has run.
	 */
	private void click(String menuItem) throws Exception {
		JMenuItem item = get(frame, menuItem);
		onEdt(item::doClick);
	}

	/** The names in the file table, in row order. */
	private List<Object> tableNames() throws Exception {
		JTable table = get(frame, "table");
		List<Object> names = new ArrayList<>();
		// Column 0 of each row holds the entry's name.
		for (int row = 0; row < table.getRowCount(); row++) {
			names.add(table.getValueAt(row, 0));
		}
		return names;
	}

	/** The tree node reached from the root through the given directory names. */
	private FtpDirectoryNode node(String... names) throws Exception {
		JTree tree = get(frame, "tree");
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Each step takes the child with the matching name, the last one if several match. A name
		// not found leaves null.
		for (String name : names) {
			DefaultMutableTreeNode found = null;
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getChildAt(i).toString().equals(name)) {
					found = (DefaultMutableTreeNode) node.getChildAt(i);
				}
			}
			node = found;
		}
		// Each node carries the absolute remote path of its directory, which the tests read
		// through path.
		return (FtpDirectoryNode) node;
	}

	/** Whether this process still holds the file open, as /proc/self/fd tells. */
	private static boolean isOpen(File file) {
		// Each entry under /proc/self/fd links to what a descriptor holds open. A descriptor
		// closed during the loop makes readSymbolicLink fail and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath())) {
					return true;
				}
			} catch (IOException gone) {
			}
		}
		return false;
	}

	private void select(String... names) throws Exception {
		JTree tree = get(frame, "tree");
		// The path is built off the event thread, and only the selection change runs on it.
		TreePath path = new TreePath(node(names).getPath());
		onEdt(() -> tree.setSelectionPath(path));
	}

	private void expand(String... names) throws Exception {
		JTree tree = get(frame, "tree");
		TreePath path = new TreePath(node(names).getPath());
		onEdt(() -> tree.expandPath(path));
	}

	@Test
	public void browseListsFilesAndSubdirectories() throws Exception {
		// After login the root is selected, so the table lists only the root's files, while pub
		// appears only as a tree node.
		assertEquals(List.of("readme.txt"), tableNames());
		assertEquals("/", node().path);
		assertEquals("/pub", node("pub").path);

		// Expanding pub lists it to show doc but leaves the table on the root; only selecting pub
		// changes the table.
		expand("pub");
		assertEquals("/pub/doc", node("pub", "doc").path);
		assertEquals(List.of("readme.txt"), tableNames());

		select("pub");
		assertEquals(List.of("a.txt"), tableNames());
	}

	@Test
	public void updateListsTheSelectedDirectoryAgain() throws Exception {
		select("pub");
		// Changes made on disk after the listing stay unseen until Update lists the selected
		// directory again, which also adds the new subdirectory node.
		Files.writeString(new File(home, "pub/b.txt").toPath(), "b");
		new File(home, "pub/new").mkdir();
		assertEquals(List.of("a.txt"), tableNames());

		click("menuUpdate");
		assertEquals(List.of("a.txt", "b.txt"), tableNames());
		assertEquals("/pub/new", node("pub", "new").path);
	}

	@Test
	public void uploadSendsFilesAndFoldersInBinary() throws Exception {
		// All 256 byte values are used, so any line-ending conversion would alter the stored
		// bytes, and byte-for-byte equality shows a binary transfer.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File local = Files.createTempDirectory("kolinsky-upload").toFile();
		File file = new File(local, "data.bin");
		Files.write(file.toPath(), bytes);
		File folder = new File(local, "folder");
		new File(folder, "sub").mkdirs();
		Files.write(new File(folder, "sub/inner.bin").toPath(), bytes);

		select("pub");
		// The chooser is answered first with the file, then with the folder; uploading the folder
		// recreates folder/sub on the server.
		Thread answerer = answer(choose(file));
		click("menuUploadFile");
		join(answerer);
		assertTrue(tableNames().contains("data.bin"));

		// The listing in between switched the transfer type to ASCII; the next upload must not
		// stay in it.
		answerer = answer(choose(folder));
		click("menuUploadFile");
		join(answerer);
		assertArrayEquals(bytes, Files.readAllBytes(new File(home, "pub/data.bin").toPath()));
		assertArrayEquals(bytes, Files.readAllBytes(new File(home, "pub/folder/sub/inner.bin").toPath()));
		assertEquals("/pub/folder", node("pub", "folder").path);

		FtpHost host = get(frame, "netHost");
		// store takes a remote directory and a local file and returns true when the file was
		// stored.
		assertTrue("a single file is stored", host.store("/pub/folder", file));
		assertArrayEquals(bytes, Files.readAllBytes(new File(home, "pub/folder/data.bin").toPath()));
	}

	@Test
	public void removeFileDeletesTheSelectedRows() throws Exception {
		Files.writeString(new File(home, "keep.txt").toPath(), "keep");
		Files.writeString(new File(home, "zap.txt").toPath(), "zap");
		click("menuUpdate");
		List<Object> names = tableNames();
		JTable table = get(frame, "table");
		// The two rows are selected one at a time, leaving keep.txt out, and removal deletes each
		// selected file.
		onEdt(() -> {
			table.setRowSelectionInterval(names.indexOf("zap.txt"), names.indexOf("zap.txt"));
			table.addRowSelectionInterval(names.indexOf("readme.txt"), names.indexOf("readme.txt"));
		});
		click("menuRemoveFile");
		assertEquals(List.of("keep.txt"), tableNames());
		assertFalse(new File(home, "readme.txt").exists() || new File(home, "zap.txt").exists());

		// A row is selected before pub becomes the selected directory, and the remove that follows
		// must delete nothing in pub.
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		select("pub");
		click("menuRemoveFile");
		assertTrue("a row selected in another directory removes nothing", new File(home, "pub/a.txt").exists());
	}

	@Test
	public void renameUsesTheTwoTypedNames() throws Exception {
		// The first dialog takes the current name and the second the new one; cancelling the
		// second leaves the file where it is.
		Thread answerer = answer(type("readme.txt"), dialog -> find(dialog, JOptionPane.class).setValue(JOptionPane.CANCEL_OPTION));
		click("menuRenameFile");
		join(answerer);
		assertTrue("a cancelled rename renames nothing", new File(home, "readme.txt").exists());

		// The new name holds a relative path, so the file moves into pub and the root's table ends
		// empty.
		answerer = answer(type("readme.txt"), type("pub/moved.txt"));
		click("menuRenameFile");
		join(answerer);
		assertEquals(List.of(), tableNames());
		assertEquals("read me", Files.readString(new File(home, "pub/moved.txt").toPath()));
	}

	@Test
	public void createDirectoryUnderTheRootAndASubdirectory() throws Exception {
		// With the root selected the new directory goes under /, and with pub selected it goes
		// under /pub; each also appears as a tree node.
		Thread answerer = answer(type("top"));
		click("menuCreateDirectory");
		join(answerer);
		assertTrue(new File(home, "top").isDirectory());
		assertEquals("/top", node("top").path);

		select("pub");
		answerer = answer(type("inner"));
		click("menuCreateDirectory");
		join(answerer);
		assertTrue(new File(home, "pub/inner").isDirectory());
		assertEquals("/pub/inner", node("pub", "inner").path);
	}

	@Test
	public void anEmptyRootStaysSelectedForCreateDirectory() throws Exception {
		// Logging out, emptying the home and logging in again gives a root with no entries, which
		// must still end up selected so Create Directory has a target.
		onEdt(frame::Logout);
		delete(new File(home, "readme.txt"));
		delete(new File(home, "pub"));
		frame = login(hostFrame);
		assertNotNull("the empty root is selected", ((JTree) get(frame, "tree")).getSelectionPath());
		Thread answerer = answer(type("first"));
		click("menuCreateDirectory");
		join(answerer);
		assertTrue(new File(home, "first").isDirectory());
		assertEquals("/first", node("first").path);
	}

	@Test
	public void aLoginDirectoryBelowTheRootJoinsNamesWithTheSeparator() throws Exception {
		onEdt(frame::Logout);
		// The embedded server starts this session in /pub, so the window's root is /pub and child
		// paths are that path, a slash and the name.
		loginDirectory = "/pub";
		try {
			frame = login(hostFrame);
		} finally {
			// Clearing loginDirectory in finally lets later logins start in the home again.
			loginDirectory = null;
		}
		assertEquals(List.of("a.txt"), tableNames());
		assertEquals("/pub/doc", node("doc").path);
		Thread answerer = answer(type("made"));
		click("menuCreateDirectory");
		join(answerer);
		assertTrue(new File(home, "pub/made").isDirectory());
	}

	@Test
	public void removeDirectoryRemovesAnEmptyOneAndWarnsOfFilesLeft() throws Exception {
		// The embedded server will not remove its working directory, so each removal first
		// expands another directory, whose listing moves the server there.
		new File(home, "pub/doc2").mkdir();
		List<Object> messages = new ArrayList<>();
		select("pub");
		expand("pub", "doc");
		Thread answerer = answer(dismiss(messages));
		// pub still holds a.txt, doc and doc2, so the removal fails and shows one warning, and pub
		// stays on disk.
		click("menuRemoveDirectory");
		join(answerer);
		assertEquals(List.of("指定されたディレクトリにファイルが残っていて 削除できませんでした。"), messages);
		assertTrue(new File(home, "pub").isDirectory());

		// doc is empty, so it goes. The selection then moves to its parent pub, which keeps only
		// doc2 and lists a.txt again.
		select("pub", "doc");
		expand("pub", "doc2");
		click("menuRemoveDirectory");
		assertFalse(new File(home, "pub/doc").exists());
		JTree tree = get(frame, "tree");
		assertEquals(node("pub"), tree.getSelectionPath().getLastPathComponent());
		assertEquals(1, node("pub").getChildCount());
		assertEquals(List.of("a.txt"), tableNames());
	}

	@Test
	public void traceShowsMaskedLinesAndListingsAndSavesThem() throws Exception {
		click("menuTrace");
		FtpHost host = get(frame, "netHost");
		// The Trace menu shows the trace window held by the session's host object.
		FtpTraceFrame trace = host.trace;
		assertTrue(trace.isShowing());
		String text = trace.text.getText();
		// The user name and password are masked. Replies are shown after an rcv prefix and
		// listings under a LIST marker, row by row.
		assertTrue(text, text.contains("snd: USER xxxxx\n") && text.contains("snd: PASS xxxxx\n"));
		assertFalse(text, text.contains("USER kolinsky") || text.contains("PASS kolinsky"));
		assertTrue(text, text.contains("rcv: 230 ") && text.contains("LIST: +\n") && text.contains(" readme.txt\n"));

		File saved = File.createTempFile("kolinsky-trace", ".txt");
		// Saving through the chooser must write the text exactly and leave the file closed, which
		// isOpen checks.
		Thread answerer = answer(choose(saved));
		onEdt(trace.menuSave::doClick);
		join(answerer);
		assertEquals(trace.text.getText(), Files.readString(saved.toPath()));
		assertFalse("the saved file is closed", isOpen(saved));

		onEdt(trace.menuClose::doClick);
		assertFalse(trace.isShowing());
	}

	@Test
	public void logoutByMenuOrCloseBoxQuitsAndFreesTheForm() throws Exception {
		FtpHost host = get(frame, "netHost");
		// Logout from the menu sends QUIT, disposes the window and unlocks the host form for
		// another login.
		click("menuLogout");
		assertFalse(frame.isDisplayable());
		assertTrue(host.trace.text.getText().contains("snd: QUIT\n"));
		assertTrue(((JPasswordField) get(hostFrame, "textPasswd")).isEditable());
		assertTrue(((JButton) get(hostFrame, "buttonLogin")).isEnabled());

		frame = login(hostFrame);
		// The close box acts like Logout: it disposes the window and turns Login back on.
		onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(frame.isDisplayable());
		assertTrue(((JButton) get(hostFrame, "buttonLogin")).isEnabled());
	}
}
