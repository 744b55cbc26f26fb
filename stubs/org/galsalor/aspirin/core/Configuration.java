/*
 * Stand-in for the maker's own mail queue, which is not to be taken from a registry: written
 * here from what the e-mail dialogs call. Delivery is handed to JavaMail over SMTP, to the
 * relay named by the system properties mail.smtp.host (default localhost) and mail.smtp.port
 * (default 25).
 */
package org.galsalor.aspirin.core;

/**
 * The settings of the mail queue.
 */
public class Configuration {

    private static Configuration instance;

    protected int maxAttempts = 3;
    protected String postmaster;
    protected int deliveryThreads = 1;
    protected long retryInterval = 60000;

    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public void setMaxAttempts(int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    public String getPostmaster() {
        return postmaster;
    }

    public void setPostmaster(String postmaster) {
        this.postmaster = postmaster;
    }

    public int getDeliveryThreads() {
        return deliveryThreads;
    }

    public void setDeliveryThreads(int deliveryThreads) {
        this.deliveryThreads = deliveryThreads;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getSmtpHost() {
        return System.getProperty("mail.smtp.host", "localhost");
    }

    public int getSmtpPort() {
        return Integer.parseInt(System.getProperty("mail.smtp.port", "25"));
    }
}
