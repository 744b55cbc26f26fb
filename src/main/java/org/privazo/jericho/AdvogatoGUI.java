/*
 * Builds a Swing "Advogato" menu with two items, one to post a diary and one to edit the latest
 * diary. Each item gets a mnemonic, a Ctrl accelerator, an action command and its own listener.
 * Both listeners have empty bodies, so choosing either item has no effect.
 */
package org.privazo.jericho;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AdvogatoGUI {

    private AdvogatoDataHolder data = new AdvogatoDataHolder();

    /**
     * Each call builds a new menu with new items and listeners, so calling it twice gives two
     * independent menus.
     */
    public JMenu getMenu() {
	JMenu advogato = new JMenu ( "Advogato" );
	advogato.setMnemonic( KeyEvent.VK_A );
	advogato.getAccessibleContext().setAccessibleDescription( "Contains Advogato related tasks" );
	// VK_P given here is the mnemonic used while the menu is open, while the accelerator below
	// fires Ctrl+P without opening it.
	JMenuItem post = new JMenuItem( "Post New Diary", KeyEvent.VK_P );
	post.setActionCommand( "postnew" );
	post.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, ActionEvent.CTRL_MASK ) );
	post.getAccessibleContext().setAccessibleDescription( "Post new diary" );
	post.addActionListener( new PostAction() );
	advogato.add( post );
	JMenuItem edit = new JMenuItem( "Edit Latest Diary", KeyEvent.VK_E );
	edit.setActionCommand( "editlatest" );
	edit.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.CTRL_MASK ) );
	edit.getAccessibleContext().setAccessibleDescription( "Edit Latest Changes" );
	edit.addActionListener( new EditLatestAction() );
	advogato.add( edit );

	return advogato;
    }

    /**
     * Runs on the event dispatch thread when "Post New Diary" is chosen; its body is empty.
     */
    class PostAction implements ActionListener {
	public void actionPerformed( ActionEvent ev ) {
	}
    }

    class EditLatestAction implements ActionListener {
	public void actionPerformed( ActionEvent ev ) {
	}
    }

}
