/*
 * Stand-in for the maker's own mail queue, which is not to be taken from a registry: written
 * here from what the e-mail dialogs call. Delivery is handed to JavaMail over SMTP, to the
 * relay named by the system properties mail.smtp.host (default localhost) and mail.smtp.port
 * (default 25).
 */
package org.galsalor.aspirin.core;

import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.threadpool.DefaultThreadPool;
import org.apache.mailet.MailAddress;

/**
 * Queued messages are delivered by the queue's own thread pool, each to every one of its
 * recipients, tried again after the retry interval while attempts are left. The watchers of a
 * message are told the outcome.
 */
public class MailQue {

    private static final Vector watchers = new Vector();
    /** delivers on as many threads as the configuration says when the first mail is queued */
    private static DefaultThreadPool deliveryPool;

    public static void addWatcher(SimpleMailWatcherImpl watcher) {
        watchers.add(watcher);
    }

    public static void addListener(SimpleMailWatcherImpl watcher) {
        addWatcher(watcher);
    }

    /**
     * Queues the message for delivery and returns at once.
     */
    public static synchronized void queMail(final MimeMessage message) {
        if (deliveryPool == null) {
            deliveryPool = new DefaultThreadPool(null, Configuration.getInstance().getDeliveryThreads(),
                    Thread.NORM_PRIORITY);
        }
        deliveryPool.invokeLater(new Runnable() {
            public void run() {
                deliver(message);
            }
        });
    }

    protected static void deliver(MimeMessage message) {
        Configuration config = Configuration.getInstance();
        Vector failed = new Vector();
        try {
            Address[] recipients = message.getAllRecipients();
            for (int attempt = 1; recipients != null && recipients.length > 0; attempt++) {
                recipients = send(message, recipients, config);
                if (attempt >= config.getMaxAttempts() || recipients.length == 0) {
                    break;
                }
                Thread.sleep(config.getRetryInterval());
            }
            for (int i = 0; recipients != null && i < recipients.length; i++) {
                try {
                    failed.add(new MailAddress((InternetAddress) recipients[i]));
                } catch (Exception e) {
                    System.err.println("unable to send mail to " + recipients[i]);
                }
            }
        } catch (Exception e) {
            System.err.println("unable to deliver mail: " + e);
        }
        synchronized (watchers) {
            for (Iterator it = new Vector(watchers).iterator(); it.hasNext();) {
                SimpleMailWatcherImpl watcher = (SimpleMailWatcherImpl) it.next();
                if (watcher.getMessage() == message) {
                    watchers.remove(watcher);
                    watcher.deliveryFinished(failed);
                }
            }
        }
    }

    /**
     * One attempt through the relay.
     * @return the recipients that were not reached.
     */
    protected static Address[] send(MimeMessage message, Address[] recipients, Configuration config) {
        Session session = Session.getInstance(new Properties());
        try {
            Transport transport = session.getTransport("smtp");
            transport.connect(config.getSmtpHost(), config.getSmtpPort(), null, null);
            try {
                message.saveChanges();
                transport.sendMessage(message, recipients);
            } finally {
                transport.close();
            }
            return new Address[0];
        } catch (SendFailedException sfe) {
            Vector notReached = new Vector();
            addAll(notReached, sfe.getInvalidAddresses());
            addAll(notReached, sfe.getValidUnsentAddresses());
            return (Address[]) notReached.toArray(new Address[notReached.size()]);
        } catch (MessagingException me) {
            System.err.println("unable to deliver mail: " + me);
            return recipients;
        }
    }

    private static void addAll(Vector vector, Address[] addresses) {
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            vector.add(addresses[i]);
        }
    }
}
