package org.galsalor.caterpillar.gui;

/**
 * Marker interface for pop-up alert style dialogs shown to the user.
 */
public interface IAlertDialog {

}
