/*
 * Shared test set-up: an embedded Apache FtpServer on a free loopback port whose user matches the
 * localhost account of default.xml, starting in loginDirectory when one is set, and helpers to
 * drive Swing on the event thread and to answer the modal dialogs the program opens, so none is
 * left waiting.
 */
package cid.window;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import cid.Kolinsky;
import cid.ftp.FtpHostConfigure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;

public abstract class FtpTestSupport {
	protected static FtpServer server;
	protected static int port;
	protected static File home;
	/** The directory a session starts in, below the home; null starts it in the home, "/". */
	protected static String loginDirectory;

	private static final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<>());

	@BeforeClass
	public static void startServer() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());

		home = Files.createTempDirectory("kolinsky-home").toFile();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("kolinsky");
		user.setPassword("kolinsky");
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<>();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		users.save(user);
		serverFactory.setUserManager(users);
		serverFactory.getFtplets().put("loginDirectory", new DefaultFtplet() {
			public FtpletResult onLogin(FtpSession session, FtpRequest request) throws FtpException {
				if (loginDirectory != null) {
					session.getFileSystemView().changeWorkingDirectory(loginDirectory);
				}
				return FtpletResult.DEFAULT;
			}
		});

		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	/** Runs the action on the event thread and waits for it, rethrowing what it throws. */
	protected static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Starts a thread that answers the next modal dialogs in turn, each step run on the event
	 * thread with the dialog; join the returned thread after the call that opens them.
	 */
	@SafeVarargs
	protected static Thread answer(Consumer<JDialog>... steps) {
		Thread thread = new Thread(() -> {
			for (Consumer<JDialog> step : steps) {
				JDialog dialog = waitForDialog();
				try {
					SwingUtilities.invokeAndWait(() -> step.accept(dialog));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static JDialog waitForDialog() {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && answered.add(window)) {
					return (JDialog) window;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return null;
			}
		}
		fail("no dialog appeared");
		return null;
	}

	protected static void join(Thread answerer) throws InterruptedException {
		answerer.join(10000);
	}

	/**
	 * A dialog step that types the file's name into a file chooser's file-name field, in the
	 * file's directory, and approves through the chooser's own approve action as a user does; a
	 * chooser left open by that, as when it refuses a folder, is cancelled.
	 */
	protected static Consumer<JDialog> choose(File file) {
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setCurrentDirectory(file.getParentFile());
			find(chooser, JTextField.class).setText(file.getName());
			((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(null);
			if (dialog.isShowing()) {
				chooser.cancelSelection();
			}
		};
	}

	/** A dialog step that types text into an input dialog and presses OK. */
	protected static Consumer<JDialog> type(String text) {
		return dialog -> {
			JOptionPane pane = find(dialog, JOptionPane.class);
			pane.setInputValue(text);
			pane.setValue(JOptionPane.OK_OPTION);
		};
	}

	/** A dialog step that keeps a message dialog's text in messages and closes it. */
	protected static Consumer<JDialog> dismiss(List<Object> messages) {
		return dialog -> {
			JOptionPane pane = find(dialog, JOptionPane.class);
			messages.add(pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
		};
	}

	protected static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/** The showing frame of the given class, or null. */
	protected static <T extends Frame> T showing(Class<T> type) {
		for (Frame frame : Frame.getFrames()) {
			if (type.isInstance(frame) && frame.isShowing()) {
				return type.cast(frame);
			}
		}
		return null;
	}

	/**
	 * Opens default.xml's window as the program does and selects its localhost account, pointed
	 * at the embedded server.
	 */
	protected static HostSelectorFrame openDefault() throws Exception {
		HostSelectorFrame[] frame = new HostSelectorFrame[1];
		onEdt(() -> {
			frame[0] = Kolinsky.createHostSelectorWindow(new File("default.xml"));
			frame[0].setVisible(true);
		});
		JTree tree = get(frame[0], "tree");
		DefaultMutableTreeNode account = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
		((FtpHostConfigure) account.getUserObject()).portHost = port;
		onEdt(() -> tree.setSelectionPath(new TreePath(account.getPath())));
		return frame[0];
	}

	/** Logs in to default.xml's localhost account through Network > Login. */
	protected static NetFileFrame login(HostSelectorFrame frame) throws Exception {
		onEdt(frame::loginFTP);
		NetFileFrame netFrame = showing(NetFileFrame.class);
		assertNotNull("login opened no file window", netFrame);
		return netFrame;
	}
}
