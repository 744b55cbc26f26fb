package org.galsalor.caterpillar.core;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * java sucks and is too platform specific to: just live with that.
 */
public class MenuShortcutKeyMaskUpdator {

	/**
	 * Set once, from os.name, when the single instance is built.
	 */
	private boolean macintosh = false;
	private static MenuShortcutKeyMaskUpdator instance;

	public static MenuShortcutKeyMaskUpdator getInstance() {
		if (instance == null) {
			instance = new MenuShortcutKeyMaskUpdator();
		}
		return instance;
	}

	private MenuShortcutKeyMaskUpdator() {
		// Any os.name containing "mac", in any case, counts as Macintosh.
		String vers = System.getProperty("os.name").toLowerCase();
		if (vers.indexOf("mac") != -1) {
			macintosh = true;
		}
	}

	/**
	 * Attempts to set the menu shortcut key mask to the appropriate 
	 * meta key for the platform. 
	 * @param jmi - JMenuItem to update with proper meta keys for platform
	 */
	public void matchMetaKeysToPlatform(JMenuItem jmi) {
		if (jmi != null) {
			KeyStroke ks = jmi.getAccelerator();
			if (ks != null) {
				if (!macintosh) {
					// Only an accelerator whose modifiers equal exactly this value is rewritten.
					// The key code is kept, and the modifiers become the toolkit's menu shortcut
					// mask. Any other accelerator stays unchanged.
					if (ks.getModifiers() == 157) {
						jmi.setAccelerator(KeyStroke.getKeyStroke(
								ks.getKeyCode(),
								Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
					}
				} else {
					//macintosh
					if(macintosh && ks.getModifiers() == 130) {
						// On Macintosh the same rewrite applies, but only to the exact modifier
						// value tested above.
						jmi.setAccelerator(KeyStroke.getKeyStroke(
											ks.getKeyCode(), 
											Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
					}
				}
			}
		}

	}
		
	/**
	 * searches a JMenuBar for JMenuItem or JMenu instances and calls 
	 * matchMetaKeysToPlatform() on them. 
	 * @param jmb the JMenuBar to process
	 */
	public void matchMetaKeysToPlatform(JMenuBar jmb)
	{
		if(jmb != null) {
			Component[] components = jmb.getComponents();
			for (int i = 0; i < components.length; i++) {
				// A JMenu is also a JMenuItem, so it must be recursed into rather than updated as
				// a single item.
				if (components[i] instanceof JMenuItem) {
					JMenuItem menu = (JMenuItem) components[i];
					if(menu instanceof JMenu) {
						processJMenu((JMenu)menu);
					} else {
						matchMetaKeysToPlatform(menu);
					}
				} else if(components[i] instanceof JPopupMenu) {
					processJPopupMenu((JPopupMenu)components[i]);
				}
			}
		}
	}
	/**
	 * cycle through the items in a JMenu and update their shortcut keys
	 * by calling matchMetaKeysToPlatform(). Then processes any pop-up menus 
	 * it finds
	 * @param menu the menu to be processed
	 */
	private void processJMenu(JMenu menu)
	{
		Component[] menuItems = menu.getMenuComponents();
		for(int x = 0;  x < menuItems.length; x++) {
			// JMenu is tested before JMenuItem because JMenu extends JMenuItem. In the other
			// order, submenus would be treated as plain items and their children skipped.
			if (menuItems[x] instanceof JMenu) {
					processJMenu((JMenu) menuItems[x]);
			} else if (menuItems[x] instanceof JMenuItem) {
				matchMetaKeysToPlatform((JMenuItem) menuItems[x]);
			} else if (menuItems[x] instanceof JPopupMenu) {
				processJPopupMenu((JPopupMenu)menuItems[x]);
			}
		}
	}

	/**
	 * Cycles through a JPopupMenu's menu items looking for sub-menus 
	 * to call processJMenu on and menu items
	 * @param menu the menu to process
	 */
	private void processJPopupMenu(JPopupMenu menu) {
		Component[] menuItems = menu.getComponents();
		for(int x = 0;  x < menuItems.length; x++) {
			if (menuItems[x] instanceof JMenu) {
					processJMenu((JMenu) menuItems[x]);
			} else if (menuItems[x] instanceof JMenuItem) {
				matchMetaKeysToPlatform((JMenuItem) menuItems[x]);
			} else if (menuItems[x] instanceof JPopupMenu) {
				processJPopupMenu((JPopupMenu)menuItems[x]);
			}
		}
	}
}
