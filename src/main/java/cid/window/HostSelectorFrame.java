/*
 * Shows a tree of FTP host configurations beside a form with their title, host, user, password and
 * description. Selecting a node runs update, which fills the form with setProperty and locks or
 * unlocks it with setEnabled; no selection clears and locks everything. Network > Login logs in to
 * the selected host through FtpHost with one shared LocalHost, marks the configuration as logged
 * in and opens a NetFileFrame for it, while logoutFTP reverses the flag and refreshes the form.
 * The login flag in each configuration is the shared state that decides whether its fields and the
 * Login item may be used.
 */
package cid.window;

import cid.ftp.FtpHostConfigure;
import cid.host.FtpHost;
import cid.host.LocalHost;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class HostSelectorFrame extends JFrame
{
	private JTree		tree				= new JTree();
	private JButton		buttonUpdate		= new JButton("Update");
	private JButton		buttonLogin			= new JButton("Login");
	private JLabel		labelTitle			= new JLabel("Title :");
	private JLabel		labelDescription	= new JLabel("Description :");
	private JLabel		labelHostName		= new JLabel("Host Name :");
	private JLabel		labelUserName		= new JLabel("User Name :");
	private JLabel		labelPasswd			= new JLabel("Password :");
	private JTextField	textTitle			= new JTextField();
	private JTextArea	textDescription		= new JTextArea();
	private JTextField	textHostName		= new JTextField();
	private JTextField	textUserName		= new JTextField();
	private JPasswordField	textPasswd		= new JPasswordField();

	private JMenuItem		menuOpen			= new JMenuItem("Open");
	private JMenuItem		menuExit			= new JMenuItem("Exit");
	private JMenuItem		menuFtpLogin		= new JMenuItem("Login");

	private JMenuItem		menuLocalOpen		= new JMenuItem("Open");

	private JMenuItem		menuAddDirectory	= new JMenuItem("Add Directory");
	private JMenuItem		menuAddFile			= new JMenuItem("Add File");
	private JMenuItem		menuRemoveDirectory	= new JMenuItem("Remove Directory");
	private JMenuItem		menuRemoveFile		= new JMenuItem("Remove File");

	/**
	 * Created on the first login and then reused, so every login and logout goes through the same
	 * LocalHost.
	 */
	private LocalHost		localHost = null;

	/**
	 * Lets the caller handle File > Open; the frame adds no listener of its own to this item.
	 */
	public void addAppOpenActionListener(ActionListener listener){
		menuOpen.addActionListener(listener);
	}
	/**
	 * Lets the caller handle File > Exit; the frame adds no listener of its own to this item.
	 */
	public void addAppExitActionListener(ActionListener listener){
		menuExit.addActionListener(listener);
	}

	/**
	 * Must be called once with the root node before the frame is shown; every node's user object
	 * is later cast to FtpHostConfigure, so the tree should hold only such objects.
	 */
	public void init(DefaultMutableTreeNode treenode)
	{
		// The cast holds because a JTree built with the no-argument constructor uses a
		// DefaultTreeModel.
		DefaultTreeModel		tree_model = (DefaultTreeModel)tree.getModel();
		TreeSelectionModel		selection_model = tree.getSelectionModel();
		JMenuBar				menubar = new JMenuBar();
		GridBagLayout			layout = new GridBagLayout();
		JScrollPane				text_area_scroll = new JScrollPane(textDescription);
		Container				input_form_panel = new JPanel();
		Container				input_root_panel = Box.createVerticalBox();

		tree_model.setRoot(treenode);
		// Single selection means each selection event names at most one host, which is all update
		// handles.
		selection_model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION );
		selection_model.addTreeSelectionListener(new HostTreeSelectionListener());
		tree.setShowsRootHandles(false);
		tree.putClientProperty("JTree.lineStyle", "Angled");

		// Labels sit in column 0 and fields in column 1 on rows 0 to 3; each field gets 300 pixels
		// of extra width, and only the description area, on row 4 spanning three rows, takes extra
		// space because its weights are 1.0.
		layout.setConstraints(labelTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		layout.setConstraints(textTitle, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 300, 0));
		layout.setConstraints(labelHostName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		layout.setConstraints(textHostName, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 300, 0));
		layout.setConstraints(labelUserName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		layout.setConstraints(textUserName, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 300, 0));
		layout.setConstraints(labelPasswd, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		layout.setConstraints(textPasswd, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 300, 0));
		layout.setConstraints(labelDescription, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		layout.setConstraints(text_area_scroll, new GridBagConstraints(1, 4, 1, 3, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 300, 0));
		input_form_panel.add(labelTitle);
		input_form_panel.add(textTitle);
		input_form_panel.add(labelHostName);
		input_form_panel.add(textHostName);
		input_form_panel.add(labelUserName);
		input_form_panel.add(textUserName);
		input_form_panel.add(labelPasswd);
		input_form_panel.add(textPasswd);
		input_form_panel.add(labelDescription);
		input_form_panel.add(text_area_scroll);
		// Setting the layout after the adds still works, since the constraints were registered on
		// the layout per component beforehand.
		input_form_panel.setLayout(layout);
		input_root_panel.add(input_form_panel);
		Box button_panel = Box.createHorizontalBox();
		button_panel.add(buttonUpdate);
		button_panel.add(buttonLogin);
		input_root_panel.add(button_panel);

		JMenu menuFile = new JMenu("File");
		menuFile.add(menuOpen);
		menuFile.add(new JSeparator());
		menuFile.add(menuExit);
		menubar.add(menuFile);
		JMenu menuNetwork = new JMenu("Network");
		menuNetwork.add(menuFtpLogin);
		menubar.add(menuNetwork);
		JMenu menuEdit = new JMenu("Edit");
		menuEdit.add(menuAddDirectory);
		menuEdit.add(menuAddFile);
		menuEdit.add(new JSeparator());
		menuEdit.add(menuRemoveDirectory);
		menuEdit.add(menuRemoveFile);
		menubar.add(menuEdit);
		menuFtpLogin.addActionListener(new FtpLoginListener());
		buttonLogin.addActionListener(new FtpLoginListener());
		buttonUpdate.addActionListener(new UpdateListener());
		menuAddDirectory.addActionListener(new AddDirectoryListener());
		menuAddFile.addActionListener(new AddFileListener());
		menuRemoveDirectory.addActionListener(new RemoveDirectoryListener());
		menuRemoveFile.addActionListener(new RemoveFileListener());
		setJMenuBar(menubar);

		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(tree),input_root_panel));

		pack();
		// Starts with an empty, locked form and Login disabled until a host is picked;
		// setEnabled(null) resolves to the FtpHostConfigure overload because null cannot be a
		// boolean.
		setProperty(null);
		setEnabled(null);
	}

	class HostTreeSelectionListener implements TreeSelectionListener
	{
		/**
		 * The new lead path is null when the selection is cleared, and update then blanks and
		 * locks the form.
		 */
		public void valueChanged(TreeSelectionEvent e)
		{
			update(e.getNewLeadSelectionPath());
		}
	}

	class FtpLoginListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			loginFTP();
		}
	}
	/**
	 * Login needs a selected node; without one it returns before touching localHost or the form.
	 */
	public void loginFTP() {
		System.out.println("FTP login!");
		TreePath path = tree.getSelectionPath();
		FtpHost			ftp_host = null;
		FtpHostConfigure	host_data;
		DefaultMutableTreeNode	tree_node;

		if(path==null){
			return;
		}
		if(localHost==null){
			localHost = new LocalHost();
		}
		tree_node = (DefaultMutableTreeNode)path.getLastPathComponent();
		// The selected node's user object must be a FtpHostConfigure, otherwise the cast throws
		// ClassCastException.
		host_data =(FtpHostConfigure)tree_node.getUserObject();

		// FTP login!
		ftp_host = FtpHost.Login(host_data,localHost);
		// FtpHost.Login returns null on failure, and the login flag is set from that result.
		if(ftp_host==null){
			host_data.login = false;
		}else{
			host_data.login = true;
		}
		// Running setEnabled before the dialog locks the form and Login item on success, and keeps
		// them usable on failure so the data can be corrected and retried.
		this.setEnabled(host_data);

		if(host_data.login == false){
			JOptionPane.showMessageDialog(null,
					"ログインに失敗しました",	"Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Show NetFileFrame.
		NetFileFrame frm = new NetFileFrame();
		// The file window receives the live connection, its configuration and this frame.
		frm.init(ftp_host,host_data,this);
		frm.setVisible(true);
	}

	/**
	 * Logs out through the same shared LocalHost used at login, then clears the configuration's
	 * flag.
	 */
	public void logoutFTP(FtpHost ftp_host,FtpHostConfigure configure)
	{
		TreePath	path = tree.getSelectionPath();

		ftp_host.Logout(localHost);
		configure.login = false;
		// The refresh uses the current selection, which may differ from the host just logged out;
		// with nothing selected the form is left as it is.
		if(path!=null){
			update(path);
		}
	}

	class AddDirectoryListener implements ActionListener
	{
		/**
		 * Each of these listeners only forwards its menu action to the matching public method, so
		 * the same action can also be invoked directly.
		 */
		public void actionPerformed(ActionEvent e)
		{
			addDirectory();
		}
	}
	class AddFileListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			addFile();
		}
	}
	public void addDirectory()
	{
		addNode(new DirectoryNode(FtpHostConfigure.createDefaultDirectoryConfigure()));
	}
	public void addFile()
	{
		addNode(new DefaultMutableTreeNode(FtpHostConfigure.createDefaultHostConfigure()));
	}
	/**
	 * Adds the node as the last child of the selected directory entry, or of the selected
	 * account's parent, and selects it; nothing happens without a selection.
	 */
	private void addNode(DefaultMutableTreeNode new_node)
	{
		TreePath	path = tree.getSelectionPath();
		DefaultMutableTreeNode	parent;

		if(path==null){
			return;
		}
		parent = (DefaultMutableTreeNode)path.getLastPathComponent();
		if(((FtpHostConfigure)parent.getUserObject()).isDirectory()==false){
			parent = (DefaultMutableTreeNode)parent.getParent();
		}
		((DefaultTreeModel)tree.getModel()).insertNodeInto(new_node,parent,parent.getChildCount());
		tree.setSelectionPath(new TreePath(new_node.getPath()));
	}

	class RemoveDirectoryListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			removeDirectory();
		}
	}
	class RemoveFileListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			removeFile();
		}
	}
	public void removeDirectory()
	{
		removeNode(true);
	}
	public void removeFile()
	{
		removeNode(false);
	}
	/**
	 * Removes the selected entry with all it holds when it is a directory entry (directory true)
	 * or an account (directory false); the root is never removed.
	 */
	private void removeNode(boolean directory)
	{
		TreePath	path = tree.getSelectionPath();
		DefaultMutableTreeNode	tree_node;

		if(path==null){
			return;
		}
		tree_node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if(tree_node.isRoot()||((FtpHostConfigure)tree_node.getUserObject()).isDirectory()!=directory){
			return;
		}
		((DefaultTreeModel)tree.getModel()).removeNodeFromParent(tree_node);
	}

	class UpdateListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			updateProperty();
		}
	}
	/**
	 * The reverse of setProperty: copies the form into the selected configuration, a directory
	 * entry taking only its title and description, and lets the tree show the new title.
	 */
	public void updateProperty()
	{
		TreePath	path = tree.getSelectionPath();
		DefaultMutableTreeNode	tree_node;
		FtpHostConfigure	host_data;

		if(path==null){
			return;
		}
		tree_node = (DefaultMutableTreeNode)path.getLastPathComponent();
		host_data = (FtpHostConfigure)tree_node.getUserObject();
		host_data.caption = textTitle.getText();
		host_data.description = textDescription.getText();
		if(host_data.isDirectory()==false){
			host_data.nameHost = textHostName.getText();
			host_data.nameUser = textUserName.getText();
			host_data.passUser = new String(textPasswd.getPassword());
		}
		((DefaultTreeModel)tree.getModel()).nodeChanged(tree_node);
	}

	/**
	 * A null path clears the form; otherwise the last path component's configuration drives both
	 * the lock state and the shown values.
	 */
	public void update(TreePath treePath){
		FtpHostConfigure		host_data;
		DefaultMutableTreeNode	tree_node = null;

		host_data = null;
		if(treePath!=null){
			tree_node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			host_data =(FtpHostConfigure)tree_node.getUserObject();
		}
		setEnabled(host_data);
		setProperty(host_data);
	}

	/**
	 * Null blanks every field; otherwise the configuration's caption, description, host name, user
	 * name and password are copied in, with the password shown masked by the password field.
	 */
	public void setProperty(FtpHostConfigure host_data)
	{
		if(host_data==null){
			textTitle.setText("");
			textDescription.setText("");
			textHostName.setText("");
			textUserName.setText("");
			textPasswd.setText("");
		}else{
			textTitle.setText(host_data.caption);
			textDescription.setText(host_data.description);
			textHostName.setText(host_data.nameHost);
			textUserName.setText(host_data.nameUser);
			textPasswd.setText(host_data.passUser);
		}
	}
	/**
	 * The form is usable only when a host is selected and not logged in; for a configuration with
	 * login true, every field and Login are disabled and read-only.
	 */
	public void setEnabled(FtpHostConfigure host_data)
	{
		boolean	enabled = false;

		if(host_data==null||host_data.login==true){
			enabled = false;
		}else{
			enabled = true;
		}
		menuFtpLogin.setEnabled(enabled);

		textTitle.setEnabled(enabled);
		textDescription.setEnabled(enabled);
		textHostName.setEnabled(enabled);
		textUserName.setEnabled(enabled);
		textPasswd.setEnabled(enabled);
		textTitle.setEditable(enabled);
		textDescription.setEditable(enabled);
		textHostName.setEditable(enabled);
		textUserName.setEditable(enabled);
		textPasswd.setEditable(enabled);

		// Directory entries carry no connection data
		if(host_data!=null&&host_data.isDirectory()==true){
			textHostName.setEnabled(false);
			textUserName.setEnabled(false);
			textPasswd.setEnabled(false);
			textHostName.setEditable(false);
			textUserName.setEditable(false);
			textPasswd.setEditable(false);
			menuFtpLogin.setEnabled(false);
		}
		buttonUpdate.setEnabled(enabled);
		buttonLogin.setEnabled(menuFtpLogin.isEnabled());

	}
}
