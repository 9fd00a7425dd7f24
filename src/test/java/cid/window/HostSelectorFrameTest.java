/*
 * The host-selector jobs: start, Open, Exit, showing a host's settings, editing the host tree and
 * the form, and logging in with a wrong and then a corrected password.
 */
package cid.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cid.Kolinsky;
import cid.ftp.FtpHostConfigure;
import cid.xml.XML;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Most tests open their window through openDefault, which selects default.xml's localhost account
 * and points it at the embedded server's port.
 */
public class HostSelectorFrameTest extends FtpTestSupport {

	/**
	 * Disposing every frame after each test keeps later lookups by title or class from finding a
	 * window left by an earlier test.
	 */
	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	/**
	 * Returns the first showing frame whose title matches exactly, or null when none does.
	 */
	private static Frame titled(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && frame.getTitle().equals(title)) {
				return frame;
			}
		}
		return null;
	}

	@Test
	public void startLoadsDefaultXmlIntoTheTree() throws Exception {
		// Restoring System.err in finally keeps any redirection made by main from outliving this
		// test.
		PrintStream err = System.err;
		try {
			onEdt(() -> Kolinsky.main(new String[0]));
		} finally {
			System.setErr(err);
		}
		HostSelectorFrame frame = (HostSelectorFrame) titled("default.xml - Kolinsky");
		assertNotNull(frame);
		JTree tree = get(frame, "tree");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// The root is named after the file and holds the Local directory, whose first child
		// carries the account's settings as its user object.
		assertEquals("default.xml", root.toString());
		DefaultMutableTreeNode directory = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals("Local", directory.toString());
		FtpHostConfigure account = (FtpHostConfigure) ((DefaultMutableTreeNode) directory.getChildAt(0)).getUserObject();
		assertEquals("localhost", account.nameHost);
		assertEquals("kolinsky", account.passUser);
		assertEquals("FTP server on this machine", account.description);
	}

	@Test
	public void hostFilesWithSelfClosingEntriesLoadAndAMissingOneOpensEmpty() throws Exception {
		File file = File.createTempFile("kolinsky-hosts", ".xml");
		file.deleteOnExit();
		// The file mixes self-closing directory and account elements with an account that has a
		// text body, and both forms must load.
		Files.writeString(file.toPath(), "<kolinsky title=\"t\">\n<directory title=\"Local\">\n<directory title=\"Empty\"/>\n"
				+ "<account title=\"a\" host_name=\"h\" user_name=\"u\" passwd=\"p\"/>\n</directory>\n"
				+ "<account title=\"b\" host_name=\"h\" user_name=\"u\" passwd=\"p\">second</account>\n</kolinsky>\n");
		assertTrue("a valid file reports success", new XML().load(file));
		HostSelectorFrame[] frame = new HostSelectorFrame[2];
		onEdt(() -> frame[0] = Kolinsky.createHostSelectorWindow(file));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((JTree) get(frame[0], "tree")).getModel().getRoot();
		// A preorder walk lists each node once, parents before children. So this string shows
		// Empty and a under Local, and b beside Local at the top.
		assertEquals("[t, Local, Empty, a, b]", Collections.list(root.preorderEnumeration()).toString());
		assertEquals(2, root.getChildCount());
		assertEquals(2, root.getChildAt(0).getChildCount());

		// A file that does not exist still opens a window titled after it, with a tree model that
		// has no root.
		onEdt(() -> frame[1] = Kolinsky.createHostSelectorWindow(new File("missing.xml")));
		assertEquals("missing.xml - Kolinsky", frame[1].getTitle());
		assertNull(((JTree) get(frame[1], "tree")).getModel().getRoot());
	}

	@Test
	public void openFiltersXmlFilesAndOpensAnotherWindow() throws Exception {
		File dir = Files.createTempDirectory("kolinsky-open").toFile();
		File other = new File(dir, "other.xml");
		Files.copy(new File("default.xml").toPath(), other.toPath());
		// The three slots record what the chooser's filter says of a folder, an .xml file and a
		// .txt file. They are read inside the dialog step because the chooser can only be reached
		// while its dialog is open.
		boolean[] accepted = new boolean[3];
		Thread answerer = answer(dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			accepted[0] = chooser.getFileFilter().accept(dir);
			accepted[1] = chooser.getFileFilter().accept(other);
			accepted[2] = chooser.getFileFilter().accept(new File(dir, "notes.txt"));
			choose(other).accept(dialog);
		});
		// open shows the chooser modally, so the thread started above answers it, and it is joined
		// after open returns.
		onEdt(Kolinsky::open);
		join(answerer);
		assertTrue("directories are shown", accepted[0]);
		assertTrue(".xml files are shown", accepted[1]);
		assertFalse("other files are hidden", accepted[2]);
		assertNotNull(titled("other.xml - Kolinsky"));
	}

	@Test
	public void closeBoxExits() throws Exception {
		HostSelectorFrame frame = openDefault();
		List<Integer> exits = new ArrayList<>();
		// Every permission is allowed, but each exit call becomes a recorded status and an
		// exception, so the close box can be tested without ending the test JVM.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			onEdt(() -> {
				try {
					// The exception from the exit check is caught on the event thread, so
					// invokeAndWait returns normally.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException expected) {
				}
			});
		} finally {
			// Removing the manager in finally leaves later tests running without it. Exactly one
			// exit, with status 0, must have been asked for.
			System.setSecurityManager(null);
		}
		assertEquals(List.of(0), exits);
	}

	@Test
	public void selectingANodeFillsAndLocksTheForm() throws Exception {
		HostSelectorFrame frame = openDefault();
		JTextField hostName = get(frame, "textHostName");
		JButton login = get(frame, "buttonLogin");
		JButton update = get(frame, "buttonUpdate");
		// openDefault already selected the account, so the form shows its host and password and
		// allows login.
		assertEquals("localhost", hostName.getText());
		assertEquals("kolinsky", new String(((JPasswordField) get(frame, "textPasswd")).getPassword()));
		assertTrue(hostName.isEditable());
		assertTrue(login.isEnabled());

		JTree tree = get(frame, "tree");
		// Row 0 is the root and row 1 the Local directory. Selecting Local shows its title but
		// locks the host field and Login, while Update stays on.
		onEdt(() -> tree.setSelectionRow(1));
		assertEquals("Local", ((JTextField) get(frame, "textTitle")).getText());
		assertFalse("a directory has no host", hostName.isEditable());
		assertFalse("a directory cannot log in", login.isEnabled());
		assertTrue(update.isEnabled());

		// With nothing selected, the form is cleared and Update turns off.
		onEdt(tree::clearSelection);
		assertEquals("", hostName.getText());
		assertFalse(update.isEnabled());
	}

	@Test
	public void addAndRemoveTreeEntries() throws Exception {
		HostSelectorFrame frame = openDefault();
		JTree tree = get(frame, "tree");
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		DefaultMutableTreeNode local = (DefaultMutableTreeNode) root.getChildAt(0);

		// With the account selected, the new directory goes into its parent and is selected.
		onEdt(frame::addDirectory);
		// addDirectory moves the selection to the new node, so the node is read from there;
		// isVisible below proves its parent was expanded.
		DefaultMutableTreeNode added = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		assertSame(local, added.getParent());
		assertTrue(((FtpHostConfigure) added.getUserObject()).isDirectory());
		assertTrue(tree.isVisible(new TreePath(added.getPath())));

		// With the new directory selected, addFile puts the account inside it and selects that
		// account.
		onEdt(frame::addFile);
		DefaultMutableTreeNode account = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		assertSame(added, account.getParent());
		assertFalse(((FtpHostConfigure) account.getUserObject()).isDirectory());

		// removeDirectory leaves an account in place and removeFile leaves a directory in place,
		// because each acts only on its own kind of node.
		onEdt(frame::removeDirectory);
		assertSame("an account is not a directory", added, account.getParent());
		onEdt(frame::removeFile);
		assertEquals(0, added.getChildCount());

		onEdt(() -> tree.setSelectionPath(new TreePath(added.getPath())));
		onEdt(frame::removeFile);
		assertSame("a directory is not an account", local, added.getParent());
		onEdt(frame::removeDirectory);
		// Removing the added directory leaves Local with only its original account and clears the
		// selection.
		assertEquals(1, local.getChildCount());
		assertNull(tree.getSelectionPath());

		// With the root selected, removeDirectory keeps the root and its one child.
		onEdt(() -> tree.setSelectionRow(0));
		onEdt(frame::removeDirectory);
		assertSame(root, tree.getModel().getRoot());
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void wrongPasswordIsCorrectedInTheFormAndRetried() throws Exception {
		HostSelectorFrame frame = openDefault();
		JTree tree = get(frame, "tree");
		JPasswordField password = get(frame, "textPasswd");
		JTextField title = get(frame, "textTitle");
		JButton update = get(frame, "buttonUpdate");
		JButton login = get(frame, "buttonLogin");

		// The answering thread closes the one message dialog that a failed login shows and keeps
		// its text.
		List<Object> messages = new ArrayList<>();
		Thread answerer = answer(dismiss(messages));
		onEdt(() -> {
			password.setText("wrong");
			// Update stores the typed password in the selected account before Login reads it. The
			// modal failure dialog blocks this event-thread task until the other thread answers
			// it.
			update.doClick();
			login.doClick();
		});
		join(answerer);
		assertEquals(List.of("ログインに失敗しました"), messages);
		// A failed login opens no file window and leaves the form usable, so the password can be
		// corrected and retried.
		assertNull(showing(NetFileFrame.class));
		assertTrue("the form stays usable", password.isEditable() && update.isEnabled());

		onEdt(() -> {
			password.setText("kolinsky");
			// The new title goes in with the same update, so the file window is titled after it
			// and the tree node shows it.
			title.setText("renamed");
			update.doClick();
			login.doClick();
		});
		NetFileFrame netFrame = showing(NetFileFrame.class);
		assertNotNull(netFrame);
		assertEquals("renamed - Kolinsky", netFrame.getTitle());
		assertEquals("renamed", tree.getSelectionPath().getLastPathComponent().toString());
		// While logged in, the password field, Update and Login stay locked; Logout ends the
		// session before the frames are disposed.
		assertFalse(password.isEditable());
		assertFalse(update.isEnabled() || login.isEnabled());
		onEdt(netFrame::Logout);
	}
}
