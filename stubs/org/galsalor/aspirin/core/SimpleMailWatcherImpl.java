/*
 * Stand-in for the maker's own mail queue, which is not to be taken from a registry: written
 * here from what the e-mail dialogs call. Delivery is handed to JavaMail over SMTP, to the
 * relay named by the system properties mail.smtp.host (default localhost) and mail.smtp.port
 * (default 25).
 */
package org.galsalor.aspirin.core;

import java.util.Collection;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

/**
 * Waits for the outcome of the delivery of one message.
 */
public class SimpleMailWatcherImpl {

    protected MimeMessage message;
    protected boolean finished = false;
    protected Vector failedRecipients = new Vector();

    public SimpleMailWatcherImpl(MimeMessage message) {
        this.message = message;
    }

    public MimeMessage getMessage() {
        return message;
    }

    /**
     * Called by the queue once delivery of the message has ended.
     * @param failed the MailAddress of each recipient the message didn't reach
     */
    public synchronized void deliveryFinished(Collection failed) {
        failedRecipients.addAll(failed);
        finished = true;
        notifyAll();
    }

    /**
     * Waits until delivery has ended.
     * @return true if every recipient was reached.
     */
    public synchronized boolean blockingSuccessCheck() {
        while (!finished) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return failedRecipients.isEmpty();
    }

    /**
     * @return the MailAddress of each recipient the message didn't reach.
     */
    public synchronized Collection getRecipients() {
        return new Vector(failedRecipients);
    }
}
