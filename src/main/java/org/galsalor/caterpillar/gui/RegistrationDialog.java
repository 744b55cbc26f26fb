/*
 * Runs the registration dialog. It checks a typed e-mail and key against each other, marks the
 * given User as registered and stores it on success, and can open a payment page in the browser.
 * The SwingEngine fills the public component and Action fields from the layout by name. Enter on
 * the register button and the register action both end in register, which closes the dialog only
 * on success.
 */
package org.galsalor.caterpillar.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.galsalor.caterpillar.core.Caterpillar;
import org.galsalor.caterpillar.core.Storage;
import org.galsalor.caterpillar.core.User;
import org.galsalor.tools.logging.Logs;
import org.swixml.SwingEngine;

public class RegistrationDialog {

  public JDialog registrationDialog;
  public JTextField emailTextField;
  public JTextField registrationKeyTextField;
  public JButton registerButton;
  public JButton cancelButton;
    /**
     * Set once by the constructor; register changes and stores this object.
     */
    User user;

  public Action closeDialogAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      registrationDialog.setVisible(false);
      registrationDialog.dispose();
    }
  };

  public Action registerAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      register(emailTextField.getText(), registrationKeyTextField.getText());
    }
  };

  public Action payAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      launchPayPage();
    }
  };

  protected final String DEFAULT_LAYOUT = "org/galsalor/"
      + "caterpillar/gui/registrationDialogLayout.xml";

  private SwingEngine swix = new SwingEngine();

  public RegistrationDialog(User user) {
      this.user = user;
    swix = new SwingEngine(this);
    try {
      swix.render(DEFAULT_LAYOUT).setVisible(true);
      registerButton.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          if (ke.getKeyChar() == '\n') {
            register(emailTextField.getText(), registrationKeyTextField.getText());
          }
        }
      });
      cancelButton.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent ke) {
          if (ke.getKeyChar() == '\n') {
            registrationDialog.setVisible(false);
            registrationDialog.dispose();
          }
        }
      });
    } catch (Exception e) {
      Logs.error(e);
      new AlertDialog("I was unable to launch the "
          + "registration dialog. \n" + "I'm terribly sorry. ");
    }
  }

  /**
   * On a wrong key, the dialog stays open so the user can retry. On success, the steps run in
   * order: flag, store, hide the menu item, alert, close. If storing throws, the in-memory user is
   * already flagged as registered but false is returned. The key check runs outside the try, so
   * anything it throws reaches the caller.
   */
  protected boolean register(String eMail, String registrationKey) {
    boolean doReg = checkRegistrationKey(eMail, registrationKey);
    if (doReg == true) {
      try {
        user.setRegistered(true);
        Storage.getInstance().store(user);
        Caterpillar.getInstance().registerMenuItem.setVisible(false);
        new AlertDialog("You're all registered! " + "\nThank you very very much.",false);
        registrationDialog.setVisible(false);
        registrationDialog.dispose();
        return true;
      } catch (Throwable t) {
        Logs.error(t);
        new AlertDialog("Oh my goodness. There was an error registering. "
                + "\nPlease e-mail us at support@caterpillar.example and\n"
                + "include your e-mail address and registration key.");
        return false;
      }
    }else {
      new AlertDialog("I'm sorry but that registration key didn't " +
              "\nwork with that e-mail address.");
      return false;
    }
  }
  /**
   * The expected key is the first 20 lowercase hex digits of the address's bytes in the platform
   * charset, which means its first ten bytes. An address starting "ab" begins "6162". The
   * comparison is exact, so uppercase hex or extra spaces fail. An address shorter than ten bytes
   * gives under 20 digits, and substring then throws StringIndexOutOfBoundsException.
   */
  public boolean checkRegistrationKey(String eMail, String registrationKey) {
    String hashedEmail =
    toHexString(eMail.getBytes()).substring(0, 20);

  if (hashedEmail.equals(registrationKey)) {
    return true;
  } else
    return false;
}
  /**
   * The payment URL is fixed; nothing from the dialog goes into it. If the browser cannot be
   * opened, the full URL is shown so the user can copy it.
   */
  protected void launchPayPage() {
      String payUrl =
          "https://www.paypal.com/xclick"
              + "/business=support%40caterpillar.example"
              + "&item_name=Caterpillar+3.0+Registration"
              + "&amount=14.95&no_shipping=1"
              + "&return=http%3A//www.caterpillar.example/"
              + "successfulRegistration.html"
              + "&cn=Notes%2C+comments%2C+"
              + "etc..&currency_code=USD"
          ;
          try {
          Caterpillar.getInstance().launcher.
              openURLinBrowser(payUrl);
          } catch (Exception e){
              Logs.error(e);
              new AlertDialog(
                  "I'm terribly sorry but I couldn't open \n"
                  + payUrl);

          }
  }

  /**
   * Indexed by a 4-bit value (0 to 15), so each lookup gives one hex digit.
   */
  private static final String HEX_DIGITS = "0123456789abcdef";

  /**
   * Convenience method to create a hex string from the byte array
   * provided.
   *
   * @param v byte[]
   * @return String
   */
  private static String toHexString(final byte[] v)
  {
    // Each byte becomes exactly two characters, so the capacity is exact.
    final StringBuffer sb = new StringBuffer(v.length * 2);
    for (int i = 0; i < v.length; i++)
    {
      // Java bytes are signed, so the mask turns -61 into 195. The high nibble is then 195 >>> 4 =
      // 12, giving 'c', and the low nibble is 195 & 0xf = 3, giving '3'; the output is "c3".
      final int b = v[i] & 0xff;
      sb.append(HEX_DIGITS.charAt(b >>> 4)).append(
        HEX_DIGITS.charAt(b & 0xf));
    }
    return (sb.toString());
  }
}
