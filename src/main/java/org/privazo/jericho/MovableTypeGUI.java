/*
 * Adds an "MT" menu that posts the contents of a caller-supplied text area and title field to a
 * MovableType blog through the MetaWeblog client in the shared data holder. Two optional dialogs
 * feed a save: a category list, whose selected names are mapped back to ids through categoryMap,
 * and a trackback box holding one URL per line. savePost reads each dialog only while it is
 * showing, and the category dialog must have been opened first because opening it is what fills
 * categoryMap. A successful save shows a confirmation and clears the fields.
 */
package org.privazo.jericho;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class MovableTypeGUI {

  private JFrame f = new JFrame("MovableType");
  private JFrame postf = new JFrame("Previous Posts");
  private JTextArea textArea;
  private JTextField titleField;
  private JList categoryList;
  private JDialog categoryDialog = null;
  private JList editPostsList;
  private JDialog editPostsDialog = null;
  private JDialog tbackDialog = null;
  private JTextArea tbackArea = null;
  /**
   * Static, so every constructor call replaces the holder seen by all instances, and getDataHolder
   * returns the newest one.
   */
  private static MovableTypeDataHolder data;
  /**
   * Maps category name to id; it is refilled each time the category dialog opens and is never
   * cleared, so a later id for the same name replaces the earlier one.
   */
  private HashMap categoryMap = new HashMap();

  public MovableTypeGUI(JTextArea textArea, JTextField titleField) {
    data = new MovableTypeDataHolder();
    this.textArea = textArea;
    this.titleField = titleField;
  }

  public MovableTypeDataHolder getDataHolder() {
    return data;
  }

  /**
   * Creates the custom menu for this component
   */
  public JMenu getMenu() {
    // Each shortcut combines its key with the platform's menu modifier from Toolkit, so it follows
    // the system's usual key, such as Control or Command.
    JMenu mt = new JMenu("MT");

    // Save Menu
    JMenuItem save = new JMenuItem("Save Post", KeyEvent.VK_S);
    save.setActionCommand("save");
    save.setAccelerator(KeyStroke.
              getKeyStroke(KeyEvent.VK_S, 
                           Toolkit.getDefaultToolkit().
                           getMenuShortcutKeyMask()));
    save.getAccessibleContext().setAccessibleDescription("Save Post");
    save.addActionListener(new SaveAction());
    mt.add(save);

    JMenuItem edit = new JMenuItem("Edit Previous Posts", KeyEvent.VK_E);
    edit.setActionCommand("edit");
    edit.setAccelerator(KeyStroke.
              getKeyStroke(KeyEvent.VK_E, 
                           Toolkit.getDefaultToolkit().
                           getMenuShortcutKeyMask()));
    edit.getAccessibleContext().setAccessibleDescription("Edit Previous Posts");
    edit.addActionListener(new EditPreviousAction());
    mt.add(edit);

    mt.addSeparator();

    JMenuItem showcat = new JMenuItem("Show Category List", KeyEvent.VK_T);
    showcat.setActionCommand("showcategories");
    showcat.setAccelerator(KeyStroke.
                 getKeyStroke(KeyEvent.VK_T, 
                              Toolkit.getDefaultToolkit().
                              getMenuShortcutKeyMask()));
    showcat.getAccessibleContext().setAccessibleDescription("Show Category List");
    showcat.addActionListener(new ShowCategoryListAction());
    mt.add(showcat);

    JMenuItem showtrack = new JMenuItem("Show TrackBack Entries", KeyEvent.VK_K);
    showtrack.setActionCommand("showtrack");
    showtrack.setAccelerator(KeyStroke.
                 getKeyStroke(KeyEvent.VK_K, 
                              Toolkit.getDefaultToolkit().
                              getMenuShortcutKeyMask()));
    showtrack.getAccessibleContext().setAccessibleDescription("Show TrackBack Entries");
    showtrack.addActionListener(new ShowTrackBackAction());
    mt.add(showtrack);

    return mt;
  }
  
  class SaveAction implements ActionListener {
    
    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {

      try {
        // check to see whether this is an edit or a new post
        String post = MovableTypeGUI.this.textArea.getText();
        String title = MovableTypeGUI.this.titleField.getText();

        // An edit is marked by a title of the form "(Edit:id)title"; for "(Edit:42)My Title", idx
        // is 8, firstpart is "(Edit:42", postid is "42" and the posted title is "My Title". Any
        // other title is saved as a new post with an empty post id.
        if (title.startsWith("(Edit:")) {
          // this is an edit
          int idx = title.indexOf(")");
          String firstpart = title.substring(0,idx);
          String actualTitle = title.substring(idx+1,title.length());
          String postid = firstpart.substring(6,idx);

          savePost(postid,actualTitle);
        }
        else {
          savePost("",title);
        }
      } catch (Exception ex) {
        // Any failure in parsing or saving lands here, including a title starting "(Edit:" with no
        // ")", where idx is -1 and substring throws. The fields are cleared only on the normal
        // path, so they keep their text.
        ex.printStackTrace();
        String msg = "There was an error trying to post";
        JOptionPane.showMessageDialog(MovableTypeGUI.this.f, msg, 
                                      "Error", 
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * postid is "" for a new post or the id of the post to replace. Categories and trackbacks are
   * attached only when their dialogs are open.
   */
  public void savePost(String postid, String title) throws Exception {
    String body = textArea.getText();

    boolean setCategory = false;
    boolean setTBack = false;
    Vector catIds = new Vector();
    
    // see if there are categories to set
    if ((categoryList != null) && 
        (categoryDialog.isShowing()) &&
        (!categoryList.isSelectionEmpty())) {
          // Each selected name is turned back into its id through categoryMap and wrapped in a
          // Hashtable with a single categoryId key, the form that setPostCategories receives.
          Object[] selections = categoryList.getSelectedValues();
          
          for (int i = 0; i < selections.length; i++) {
            String id = (String) categoryMap.get(selections[i]);
            
            Hashtable cid = new Hashtable();
            cid.put("categoryId",id);
            catIds.addElement(cid);
          }
          setCategory = true;
    }

    // see if there are trackback urls to set
    Hashtable content = new Hashtable();

    if ((tbackArea != null) && (tbackDialog.isShowing())) {
      String text = tbackArea.getText();
      Vector tbacks = new Vector();
      if ((text != null) & (text.length() > 0)) {
        // StringTokenizer skips empty tokens, so blank lines add no URL; the collected list is
        // sent under the mt_tb_ping_urls key.
        StringTokenizer tizer = new StringTokenizer(text,"\n");
        while (tizer.hasMoreElements()) {
          String token = (String) tizer.nextElement();
          System.out.println("going to ping -> " + token);
          tbacks.addElement(token);
        }
        content.put("mt_tb_ping_urls",tbacks);
        setTBack = true;
      }
    }
    
    // build the rest of the post
    content.put("title",title);
    content.put("description",body);
    
    // setup the basics for the api calls
    String blogid = data.getBlogid();
    String username = data.getUsername();
    String password = data.getPassword();
    String pid = "";

    // do the actual post
    if (postid.equals("")) {  // no post id then make a new post
      // The final true asks the server to publish as well as store; newPost returns the new post's
      // id.
      pid = data.getJMetaWeblog().newPost(blogid,username,
                                          password,
                                          content,true);
    }
    else {  // a post id exists so edit the post
      // editPost reports success as a boolean; on false pid stays empty and the save is treated as
      // failed.
      boolean ret = data.getJMetaWeblog().editPost(postid,username,
                                                   password,
                                                   content,true);

      if (ret) {
        pid = postid;
      }
    }

    // An empty pid means the save failed: only a console message is printed, with no dialog, and
    // the text, title and selections are kept so the user can retry.
    String msg = "";

    // determine what to do with the result
    if ((pid.equals("")) && (pid != null)) {
      // there was a problem saving
      System.out.println("the post didn't go through");
    }
    else {

      // Categories need a post id, so they are set only after newPost or editPost has produced
      // one, and the post is published again afterwards.
      if (setCategory) {
        boolean check;

        // add the proper categories
        check = data.getJMovableType().setPostCategories(pid, username, 
                                                         password, catIds);

        // after adding the categories repost it
        check = data.getJMovableType().publishPost(pid, username, password);
        categoryList.clearSelection();
      }

      // clear the fields and set the message
      msg = "Your post, " + title + ", went through";

      JOptionPane.showMessageDialog(MovableTypeGUI.this.f,msg,
                                    "Message Posted",
                                    JOptionPane.INFORMATION_MESSAGE);

      MovableTypeGUI.this.textArea.setText("");
      MovableTypeGUI.this.titleField.setText("");       
      // The trackback box is cleared only when its URLs were sent, so text left in a hidden
      // trackback dialog is kept.
      if (setTBack) {
        tbackArea.setText("");
      }
    }       
  }

  public void redrawScreen(JFrame fr) {
    redrawScreen(fr,true);
  }

  /**
   * pack resizes the frame to its components' preferred sizes; passing false keeps the current
   * size. show is the older form of setVisible(true).
   */
  public void redrawScreen(JFrame fr, boolean pack) {
    if (pack) {
      fr.pack();
    }
    fr.show();
  }

  void clearScreen() {
    f.hide();
  }

  /**
   * Empties the given frame's content pane and removes its menu bar so it can be refilled; it does
   * not hide the frame.
   */
  void clearOtherScreen(JFrame fr) {
    fr.getContentPane().removeAll();
    fr.setJMenuBar(null);
  }

  class ShowCategoryListAction implements ActionListener {
 
    public void actionPerformed(ActionEvent ev) {
      try {

        // Categories are read from the data holder each time the dialog opens; each element is a
        // Hashtable with categoryId and categoryName keys.
        Vector retcats = data.getCategories();
        Vector cats = new Vector();
        
        for (int i = 0; i < retcats.size(); i++) {
          Hashtable map = (Hashtable) retcats.elementAt(i);
          String id = (String) map.get("categoryId");
          String name = (String) map.get("categoryName");
          categoryMap.put(name,id);
          cats.add(name);
        }

        // Only one category dialog exists at a time: the old one is disposed and replaced, which
        // also drops its selection.
        if (categoryDialog != null) categoryDialog.dispose();
        categoryDialog = new JDialog(data.getRootFrame(), "Categories");
        categoryList = new JList(cats);
        JScrollPane listpane = new JScrollPane(categoryList);
        listpane.setPreferredSize(new Dimension(250, 150));
        categoryDialog.setLocation(600,100);
        categoryDialog.getContentPane().add(listpane);
        categoryDialog.pack();
        categoryDialog.show();
      }
      catch (Exception ex) {
        // Failures are only printed to the console, and no dialog tells the user.
        ex.printStackTrace();
      }
    }
  }

  class EditPreviousAction implements ActionListener {
    public void actionPerformed(ActionEvent ev) {
    }
  }

  class ShowTrackBackAction implements ActionListener {

    /**
     * The Edit menu's Cut, Copy and Paste use DefaultEditorKit actions, which act on whichever
     * text component has focus, so they work in the trackback box without being tied to it.
     */
    public void actionPerformed(ActionEvent ev) {

      // create a menu bar
      JMenuBar menuBar = new JMenuBar();

      // create edit menu
      JMenu edit = new JMenu("Edit");
      edit.setMnemonic(KeyEvent.VK_E);
      edit.getAccessibleContext().setAccessibleDescription("Contains edit related tasks");
      menuBar.add(edit);
      
      // Cut uses T as its mnemonic but X as its shortcut key.
      JMenuItem cut = new JMenuItem("Cut", KeyEvent.VK_T);
      cut.setAccelerator(KeyStroke.
                         getKeyStroke(KeyEvent.VK_X, 
                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      cut.getAccessibleContext().setAccessibleDescription("Cut the currently selected text");
      cut.setActionCommand("cut");
      cut.addActionListener(new DefaultEditorKit.CutAction());
      edit.add(cut);
      
      JMenuItem copy = new JMenuItem("Copy", KeyEvent.VK_C);
      copy.setAccelerator(KeyStroke.
                          getKeyStroke(KeyEvent.VK_C, 
                                       Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      copy.getAccessibleContext().setAccessibleDescription("Copy the currently selected text");
      copy.setActionCommand("copy");
      copy.addActionListener(new DefaultEditorKit.CopyAction());
      edit.add(copy);
      
      JMenuItem paste = new JMenuItem("Paste", KeyEvent.VK_P);
      paste.setAccelerator(KeyStroke.
                           getKeyStroke(KeyEvent.VK_V, 
                                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
      paste.getAccessibleContext().setAccessibleDescription("Paste text that has previously been cut or copied");
      paste.setActionCommand("paste");
      paste.addActionListener(new DefaultEditorKit.PasteAction());
      edit.add(paste);


      // Reopening replaces both the dialog and its text area, so URLs typed earlier are lost, and
      // savePost then reads the new area.
      if (tbackDialog != null) tbackDialog.dispose();
      tbackDialog = new JDialog(data.getRootFrame(), "TrackBacks");
      tbackDialog.getContentPane().setLayout(new BorderLayout());
      tbackDialog.setJMenuBar(menuBar);
      tbackArea = new JTextArea();
      tbackArea.setLineWrap(false);
      JScrollPane sPane = new JScrollPane(tbackArea);
      sPane.setPreferredSize(new Dimension(300,200));
      JLabel lbl = new JLabel("Enter TrackBack URL's.  1 per line");
      tbackDialog.getContentPane().add(lbl,BorderLayout.NORTH);
      tbackDialog.getContentPane().add(sPane,BorderLayout.SOUTH);
      tbackDialog.setLocation(600,300);
      tbackDialog.pack();
      tbackDialog.show();
    }
  }
}
