package org.galsalor.caterpillar.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.galsalor.caterpillar.gui.ReloadThrottle;
import org.galsalor.tools.logging.Logs;

/**
 * Fetches the /favicon.ico of each feed's site and keeps it under data/favicons, one file per
 * host, for the entries list to show beside each title.
 */
public class FaviconManager implements Runnable {

    public static final File FAVICON_DIRECTORY = new File("data/favicons");

    private static FaviconManager instance;

    /**
     * host -> ImageIcon, so the list renderer doesn't read a file for every cell it paints
     */
    protected Hashtable icons = new Hashtable();
    protected ImageIcon defaultIcon;
    protected boolean shutdown = false;

    public static synchronized FaviconManager getInstance() {
        if (instance == null) {
            instance = new FaviconManager();
        }
        return instance;
    }

    private FaviconManager() {
        URL defaultUrl = getClass().getResource("defaultFavicon.gif");
        if (defaultUrl != null) {
            defaultIcon = new ImageIcon(defaultUrl);
        } else {
            defaultIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
    }

    /**
     * The favicon lives at the root of the home page's host, or of the feed's own host when
     * there is no home page.
     */
    protected URL getSiteUrl(DataSource source) {
        return source.getHomePage() != null ? source.getHomePage() : source.getUrl();
    }

    protected String getHost(DataSource source) {
        URL url = getSiteUrl(source);
        if (url == null || url.getHost() == null || url.getHost().length() == 0) {
            return null;
        }
        return url.getHost();
    }

    protected File getFaviconFile(String host) {
        return new File(FAVICON_DIRECTORY, host + ".ico");
    }

    /**
     * Downloads the favicon of the feed's site and stores it under data/favicons.
     * @return true if an icon was stored.
     */
    public boolean getRemoteFaviconForFeed(Feed feed) {
        String host = getHost(feed);
        if (host == null) {
            return false;
        }
        URL base = getSiteUrl(feed);
        try {
            URL faviconUrl = new URL(base.getProtocol(), host, base.getPort(), "/favicon.ico");
            URLConnection uc = faviconUrl.openConnection();
            uc.setConnectTimeout(10000);
            uc.setReadTimeout(10000);
            InputStream is = uc.getInputStream();
            FAVICON_DIRECTORY.mkdirs();
            FileOutputStream os = new FileOutputStream(getFaviconFile(host));
            try {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            } finally {
                os.close();
                is.close();
            }
            icons.remove(host);
            return true;
        } catch (Exception e) {
            if (Logs.isInfoLoggable()) Logs.info("no favicon for " + host + ": " + e);
            return false;
        }
    }

    /**
     * @return the stored favicon of the source's site when Java can read it, otherwise the
     *         blank default icon; never null.
     */
    public ImageIcon getLocalFaviconForDataSource(DataSource source) {
        if (source == null) {
            return defaultIcon;
        }
        String host = getHost(source);
        if (host == null) {
            return defaultIcon;
        }
        ImageIcon icon = (ImageIcon) icons.get(host);
        if (icon == null) {
            icon = defaultIcon;
            File file = getFaviconFile(host);
            if (file.exists()) {
                try {
                    BufferedImage image = ImageIO.read(file);
                    if (image != null) {
                        icon = new ImageIcon(image.getScaledInstance(16, 16, Image.SCALE_SMOOTH));
                    }
                } catch (Exception e) {
                    Logs.debug(e);
                }
            }
            icons.put(host, icon);
        }
        return icon;
    }

    /**
     * Fetches the favicons that loadable feeds lack, then asks for the entries list to be
     * reloaded so the new icons show.
     */
    public void run() {
        try {
            Collection feeds = Storage.getInstance().getFeeds();
            if (feeds != null) {
                Iterator it = feeds.iterator();
                while (it.hasNext() && !shutdown) {
                    Feed currentFeed = (Feed) it.next();
                    String host = getHost(currentFeed);
                    if (currentFeed.isLoadable() && host != null && !getFaviconFile(host).exists()) {
                        getRemoteFaviconForFeed(currentFeed);
                    }
                }
            }
        } catch (StorageException e) {
            Logs.error(e);
        }
        if (!shutdown) {
            ReloadThrottle.getInstance().requestReload();
        }
    }

    /**
     * Stops a pass that is under way.
     */
    public void shutdown() {
        shutdown = true;
    }
}
