/*
 * Tests two helpers. FileTools.deleteSome deletes only files above a size and returns how many it
 * deleted. CommonsLoggingToLogs passes a Commons Logging error, together with its throwable, into
 * the program's log file.
 */
package org.galsalor.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.galsalor.tools.logging.CommonsLoggingToLogs;
import org.galsalor.tools.logging.Logs;
import org.galsalor.tools.utils.FileTools;
import org.junit.Test;

/**
 * File deletion counts and logging through Commons Logging.
 */
public class ToolsTest {

    static void write(File file, String text) throws Exception {
        FileWriter fw = new FileWriter(file);
        fw.write(text);
        fw.close();
    }

    @Test
    public void deleteSomeCountsOnlyWhatItDeleted() throws Exception {
        File dir = new File("tools-delete");
        // Clears what an earlier run left before building the tree.
        FileTools.delete(dir);
        new File(dir, "kept").mkdirs();
        write(new File(dir, "big.txt"), "ten bytes!");
        write(new File(dir, "kept/small.txt"), "1");
        // only files over 5 bytes go; the small file keeps its directory
        assertEquals(1, FileTools.deleteSome(dir, null, 5, -1));
        assertFalse(new File(dir, "big.txt").exists());
        assertTrue(new File(dir, "kept/small.txt").exists());
        FileTools.delete(dir);
    }

    @Test
    public void commonsLoggingKeepsTheMessageWithTheThrowable() throws Exception {
        // The test depends on this property being set before logging, so that the log file is
        // there to read.
        System.setProperty("logFileRequired", "true");
        File log = new File(System.getProperty("user.dir"), Logs.LOG_FILE_NAME);
        // Removes an old log so only this run's output is checked.
        log.delete();
        CommonsLoggingToLogs commonsLog = new CommonsLoggingToLogs("HttpMethodBase");
        commonsLog.error("could not reach the feed", new Exception("connection refused"));
        String written = FileTools.fileToString(log);
        // The log name and the message appear joined by ": ", and the throwable's own message is
        // written too.
        assertTrue(written, written.indexOf("HttpMethodBase: could not reach the feed") != -1);
        assertTrue(written, written.indexOf("connection refused") != -1);
    }
}
