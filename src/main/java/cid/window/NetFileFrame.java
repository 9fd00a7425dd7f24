/*
 * A Swing window for browsing a remote FTP host, with directories in a tree on the left and the
 * plain files of the selected directory in a table on the right. Each FtpDirectoryNode keeps the
 * raw listing of its directory in its listing field. updateNode fills that field by changing the
 * host's directory and listing it. Both the node's tree children and the table rows are built from
 * that field. Menu actions call one netHost operation and then update() to fetch the selected
 * directory again. Logout hides and disposes the frame, then passes the host and its configuration
 * back to the parent frame.
 */
package cid.window;

import cid.ftp.FtpFileStatus;
import cid.ftp.FtpHostConfigure;
import cid.host.FtpHost;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class NetFileFrame extends JFrame {
    private JTree tree = new JTree();
    /**
     * The model reports six columns and reads rows from its rowData, which updateTable fills.
     */
    private JTable table = new JTable(new NetFileTableModel(this));
    private JButton buttonUpdate = new JButton("Update");
    private JButton buttonLogout = new JButton("Logout");


    private JMenuItem menuLogout = new JMenuItem("Logout");
    private JMenuItem menuUpdate = new JMenuItem("Update");
    private JMenuItem menuTrace = new JMenuItem("Trace");
    private JMenuItem menuUploadFile = new JMenuItem("Upload File");
    private JMenuItem menuRemoveFile = new JMenuItem("Remove File");
    private JMenuItem menuRenameFile = new JMenuItem("Rename File");
    private JMenuItem menuCreateDirectory = new JMenuItem("Create Directory");
    private JMenuItem menuRemoveDirectory = new JMenuItem("Remove Directory");


    private FtpHostConfigure configure = null;
    private FtpHost netHost=null;
    private HostSelectorFrame parentFrame = null;


    public void init(FtpHost netHost, FtpHostConfigure configure, HostSelectorFrame parentFrame) {
        //ツリーフィールドの装飾
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        TreeSelectionModel selectModel = tree.getSelectionModel();

        //メニュー
        JMenuBar menuBar = new JMenuBar();
        JMenu menuFTP = null;
        JMenu menuSelect=null;
        JMenu menuView=null;

        Box box = Box.createVerticalBox();
        Box boxNorth = null;
        Box boxSouth = null;

        //ツリーとテーブルの表示
        tree.setShowsRootHandles(true);
        tree.setRootVisible(true);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(new DirectorySelectionListener());
        tree.addTreeExpansionListener(new DirectoryExpansionListener());

        selectModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The six headers label the row vectors' positions 0 to 5; getColumn(5) works only because
        // the model reports exactly six columns.
        table.getColumnModel().getColumn(0).setHeaderValue("name");
        table.getColumnModel().getColumn(1).setHeaderValue("owner");
        table.getColumnModel().getColumn(2).setHeaderValue("group");
        table.getColumnModel().getColumn(3).setHeaderValue("size");
        table.getColumnModel().getColumn(4).setHeaderValue("date");
        table.getColumnModel().getColumn(5).setHeaderValue("permission");



        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(table)));
        // Uses the configure parameter, because the configure field is only assigned further down.
        setTitle(configure.toString()+" - Kolinsky");


        //メニューの設定
        //**********FTP**********//
        menuFTP = new JMenu("FTP");
        menuFTP.add(this.menuTrace);
        menuFTP.add(this.menuLogout);
        menuBar.add(menuFTP);

        //**********選択**********//
        menuSelect = new JMenu("Standard");
        menuSelect.add(this.menuUploadFile);
        menuSelect.add(this.menuRemoveFile);
        menuSelect.add(this.menuRenameFile);
        menuSelect.addSeparator();
        menuSelect.add(this.menuCreateDirectory);
        menuSelect.add(this.menuRemoveDirectory);
        menuBar.add(menuSelect);

        //**********表示**********//
        menuView = new JMenu("View");
        menuView.add(this.menuUpdate);
        menuBar.add(menuView);

        //フレームへセット
        setJMenuBar(menuBar);

        //Listener作成
        this.menuLogout.addActionListener(new LogoutListener());
        this.menuTrace.addActionListener(new TraceListener());
        this.menuUpdate.addActionListener(new UpdateListener());
        this.menuUploadFile.addActionListener(new UploadFileListener());
        this.menuRemoveFile.addActionListener(new RemoveFileListener());
        this.menuCreateDirectory.addActionListener(new CreateDirectoryListener());
        this.menuRemoveDirectory.addActionListener(new RemoveDirectoryListener());
        this.menuRenameFile.addActionListener(new RenameFileListener());
        // Closing the window takes the same path as the Logout menu item, so the parent frame gets
        // the host back either way.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                NetFileFrame.this.Logout();
            }
        });



        //ルートノードの設定
        this.parentFrame = parentFrame;
        this.netHost=netHost;
        this.configure=configure;

        // The root stands for the host's directory at login time, and its path is the base for
        // every child path that updateNode builds.
        FtpDirectoryNode root = new FtpDirectoryNode();
        root.setUserObject(this.netHost.getCurrentDirectory());
        root.path=this.netHost.getCurrentDirectory();
        model.setRoot(root);
        // Selecting the root fires DirectorySelectionListener; the root's listing is still empty,
        // so the listener fetches it and fills the table. Reloading the root for its new child
        // nodes clears the selection, so the root is selected a second time.
        tree.setSelectionPath(new TreePath(root.getPath()));
        tree.setSelectionPath(new TreePath(root.getPath()));

        this.pack();
    }

    public void Logout() {
        this.setVisible(false);
        this.dispose();
        // The frame is hidden and disposed before the parent frame takes back the host and
        // configuration.
        this.parentFrame.logoutFTP(netHost,configure);
    }

    public void Trace() {
        // Shows the host's trace window.
        this.netHost.trace.setVisible(true);
    }

    public void uploadFile() {
        JFileChooser fc = new JFileChooser();
        // Assumes a directory is selected in the tree; getSelectionPath returns null when nothing
        // is selected.
        FtpDirectoryNode node=(FtpDirectoryNode)tree.getSelectionPath().getLastPathComponent();

        fc.setDialogTitle("アップロードするファイル を選択");
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        int returnVal = fc.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // All chosen files go into the selected directory, and the listing is fetched again
            // only if the dialog was approved.
            netHost.upload(node.path,fc.getSelectedFiles());
            update();
        }
    }

    public void createDirectory() {
        FtpDirectoryNode node=(FtpDirectoryNode)tree.getSelectionPath().getLastPathComponent();
        String directory=null;
        directory=JOptionPane.showInputDialog("ディレクトリ名を入力");
        // Cancelling the dialog returns null, so nothing is created and no refresh runs.
        if(directory==null)return;
        // The root's path ends in the separator, so, as in updateNode, none is added after it. With
        // a root path of "/" and separator "/", a new "tmp" becomes "/tmp" under the root and
        // "/tmp/x" under "/tmp".
        if(node.isRoot())
            netHost.makeDirectory(node.path+directory);
        else
            netHost.makeDirectory(node.path+netHost.getFtpSeparator()+directory);
        update();
    }

    public void renameFile() {
        String oldnm=null;
        String newnm=null;
        oldnm=JOptionPane.showInputDialog("変更したいファイル名を入力\n（フルパスで入力した場合はカレントディレクトリ以外のファイルも変更できます）");
        // Cancelling either dialog returns null, so nothing is renamed and no refresh runs.
        if(oldnm==null)return;
        newnm=JOptionPane.showInputDialog("変更後のファイル名を入力");
        if(newnm==null)return;
        // Both names are sent exactly as typed. A bare name resolves against the host's current
        // directory, which is the directory the last updateNode changed into.
        netHost.renameFile(oldnm,newnm);
        update();
    }

    public void removeFile() {
        FtpDirectoryNode oldNode=(FtpDirectoryNode)tree.getSelectionPath().getLastPathComponent();
        NetFileTableModel tm=(NetFileTableModel)table.getModel();
        // Selected row indexes are used directly as rowData indexes; this works because the
        // table has no sorter, so view rows and model rows match.
        int[] rows=table.getSelectedRows();
        int rowCount=rows.length;
        int row=0;
        Vector currentTableData;
        String fileName=null;

        // With no selected rows, nothing is sent to the host and no refresh runs. Otherwise every
        // file is removed first, followed by a single update.
        if(rowCount>0) {
            for(row=0;row<rowCount;row++) {
                currentTableData=(Vector)tm.rowData.get(rows[row]);
                fileName=(String)currentTableData.get(0);
                netHost.removeFile(oldNode.path+netHost.getFtpSeparator()+fileName);
            }
            update();
        } else
            return;
    }

    public void removeDirectory() {
        FtpDirectoryNode currentDirectory=(FtpDirectoryNode)tree.getSelectionPath().getLastPathComponent();
        // The tree and the server's directory change only if the host reports that the removal
        // succeeded.
        if(netHost.removeDirectory(currentDirectory.path)){
            // In single-selection mode, adding a path replaces the selection, so the parent
            // becomes the selected node. Its listing is already cached, so the listener only
            // redraws the table.
            tree.addSelectionPath(new TreePath(((FtpDirectoryNode)currentDirectory.getParent()).getPath()));
            // Moves the server out of the removed directory before update lists the parent again.
            netHost.changeDirectory("..");
            update();
        }
    }

    public void update() {
        FtpDirectoryNode node=(FtpDirectoryNode)tree.getSelectionPath().getLastPathComponent();
        // The path is saved because reloading the node can clear its selection; reselecting it
        // afterwards fires the listener, which only redraws the table because the listing is now
        // filled.
        TreePath path=tree.getSelectionPath();
        netHost.clearList();
        updateNode(node);
        updateTable(node);
        tree.setSelectionPath(path);
    }

    public void updateNode(FtpDirectoryNode node) {
        DefaultTreeModel tm=(DefaultTreeModel)tree.getModel();
        Vector temp=null;
        FtpFileStatus fi=null;
        FtpDirectoryNode childNode=null;
        String pwd=null;

        // Both the tree children and the cached listing are cleared, so entries deleted on the
        // server disappear.
        int before=node.getChildCount();
        node.removeAllChildren();
        node.listing.clear();

        // pwd is the directory to list and also the prefix for child paths. The root uses its path,
        // which ends in the separator, as is; other nodes get a separator added, so "/pub" becomes
        // "/pub/" and its child "doc" becomes "/pub/doc".
        if(node.isRoot()) {
            pwd=node.path;
        } else
            pwd=node.path+netHost.getFtpSeparator();

        // getList lists the host's current directory, so it must be changed first.
        netHost.changeDirectory(pwd);
        temp=netHost.getList();
        node.listing.addAll(temp);

        for(Iterator ite=node.listing.iterator();ite.hasNext();) {
            fi=(FtpFileStatus)ite.next();
            // Only directories other than dot entries become tree nodes; files stay in the cached
            // listing for updateTable.
            if(fi.isDirectory()&&!fi.isDotFile()) {
                childNode=new FtpDirectoryNode();
                childNode.path=pwd+fi.name;
                childNode.setUserObject(fi);
                node.add(childNode);
            }
        }

        // Tells the tree that the node's subtree was rebuilt, so new child nodes are shown. With no
        // child nodes before or after there is nothing to redraw, and reloading would clear the
        // selection of an empty root.
        if(before>0||node.getChildCount()>0)
            tm.reload(node);

    }

    /**
     * Fills the table from the node's cached listing without contacting the host, one row per
     * non-directory entry in listing order.
     */
    public void updateTable(FtpDirectoryNode node) {
        NetFileTableModel atm=(NetFileTableModel)table.getModel();
        FtpFileStatus fi=null;
        Vector vec=null;
        atm.rowData.clear();
        for(Iterator ite=node.listing.iterator();ite.hasNext();) {
            fi=(FtpFileStatus)ite.next();
            if(!fi.isDirectory()) {
                vec=fi.getVector();
                atm.rowData.add(vec);
            }
        }
        // The change event makes the table pick up the new row count and values, and clears the row
        // selection made in the directory shown before, so Remove File cannot act on its indexes.
        atm.fireTableDataChanged();
    }

    //TableModelの定義
    static class NetFileTableModel extends AbstractTableModel {
        /**
         * Each element is one Vector row holding the six column values; updateTable replaces the
         * whole list on every call.
         */
        public Vector rowData;

        NetFileTableModel(NetFileFrame frame) {
            this.rowData = new Vector();
        }

        public int getRowCount() {
            return this.rowData.size();
        }

        public int getColumnCount() {
            return 6;
        }

        public Object getValueAt(int row, int col) {
            Vector vec = null;
            vec = (Vector) this.rowData.get(row);
            // The column index selects an element of the row vector, so each row needs at least
            // six elements.
            return vec.get(col);
        }
    }

    private class LogoutListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.Logout();
        }
    }
    private class TraceListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.Trace();
        }
    }
    private class UpdateListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.update();
        }
    }
    private class UploadFileListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.uploadFile();
        }
    }
    private class RemoveFileListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.removeFile();
        }
    }
    private class CreateDirectoryListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.createDirectory();
        }
    }
    private class RemoveDirectoryListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.removeDirectory();
        }
    }
    private class RenameFileListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            NetFileFrame.this.renameFile();
        }
    }

    /**
     * Loads a directory's listing the first time it is selected and always shows its files in the
     * table.
     */
    class DirectorySelectionListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            TreePath newPath=e.getPath();
            FtpDirectoryNode node=(FtpDirectoryNode)newPath.getLastPathComponent();
            // Only newly selected paths count; deselection events leave the table unchanged.
            if(e.isAddedPath(newPath)) {
                // An empty cache means the directory has not been listed yet. A directory whose
                // listing came back empty is therefore fetched again on every selection.
                if(node.listing.isEmpty()) {
                    NetFileFrame.this.updateNode(node);
                }
                NetFileFrame.this.updateTable(node);
            }
        }
    }

    /**
     * Fills a directory's child nodes when it is expanded for the first time, so subdirectories
     * appear without being selected. Collapsing does nothing.
     */
    private class DirectoryExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent e) {
        }

        public void treeExpanded(TreeExpansionEvent e) {
            FtpDirectoryNode node=(FtpDirectoryNode)e.getPath().getLastPathComponent();
            if(node.listing.isEmpty())
                NetFileFrame.this.updateNode(node);
        }
    }
}
