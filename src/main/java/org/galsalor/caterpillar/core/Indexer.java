package org.galsalor.caterpillar.core;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.galsalor.tools.logging.Logs;

/**
 * This class is a singleton because Lucene hates it when
 * you open an IndexWriter and then do it a second time
 * without first making sure that you closed that first
 * IndexWriter. This avoids that problem by only creating
 * one IndexWriter for the duration
 */
public class Indexer
{
    public final static File INDEX_DIRECTORY = new File("data/indexes");

    /**
     * One shared instance, so all indexing goes through a single IndexWriter.
     */
    private static Indexer instance;

    public static Indexer getInstance()
    {
        if (instance == null) {
            instance = new Indexer();
        }
        return instance;
    }

    protected boolean isOpen = false;
    protected IndexWriter writer = null;
    protected Analyzer analyzer = new StandardAnalyzer();

    private Indexer()
    {
        // nothing but a private
    }
    
	/**
	 * Opens a writer first if none is open. Errors are logged, not thrown.
	 */
	public void optomizeAndClose() {
        try {
            if (!isOpen) { openWriter(); }
            writer.optimize();
            writer.close();
            // Cleared so the next indexEntry opens a new writer instead of reusing the closed one.
            isOpen = false;//avoid mistakes
        } catch (IOException e) {
           Logs.error(e);
        } catch (Throwable e) {
            Logs.error(e);
        }
    }

    /**
     * Deletes the provided entry from the index.
     * BUGBUG: since we're not using WriteLocks this
     * SHOULD NEVER BE CALLED
     * this exposes the app as a whole to the risk of
     * corruption if the index gets opened twice.
     * @param entry
     */
    public void deleteEntry(Entry entry) {
    	try {
    		//hmmm, this shouln't be done! *sofa*, *sofa*
			IndexReader ir = IndexReader.open(INDEX_DIRECTORY);
			ir.delete(new Term("entryId", String.valueOf(entry.getId())));
			ir.close();
		} catch (Exception e) {
			Logs.error(e);
		}
    }
    
    /**
     * it is very important that the calling code call optomizeAndClose() when
     * it's done.
     * @param entry
     * @throws IOException
     */
    public synchronized void indexEntry(Entry entry) throws IOException
    {

        // The writer opens lazily and stays open across calls until optomizeAndClose.
        if (!isOpen) {openWriter();}
        Document doc = new Document();
        // entryId and feedId are stored for Searcher to read back and load the entry. entryId is
        // also indexed whole, so deleteEntry can find the document by it.
        doc.add(Field.Keyword("entryId", String.valueOf(entry.getId())));
        doc.add(Field.UnIndexed("feedId", String.valueOf(entry.getFeedId())));
        doc.add(Field.Text("feed", entry.getParentFeed().getTitle()));
        doc.add(Field.Text("title", entry.toString()));
        // Null content is indexed as empty text, so every document has a content field.
        if (entry.getContent() != null) {
             doc.add(Field.Text("content", entry.getContent()));
        } else {
            doc.add(Field.Text("content", ""));
        }
        // Add failures are only logged; the caller is not told.
        try {
            writer.addDocument(doc);
            if (Logs.isLoggable(0)) { Logs.debug("added entry: "+entry.getId()+" to the index"); }
        } catch (IOException e) {
            Logs.error(e);
        }
    }

    /**
     * First opens an existing index (create=false). If that fails, it creates a new, empty one
     * (create=true). If both fail, isOpen stays false.
     */
    protected void openWriter() {
        try {
            writer = new IndexWriter(INDEX_DIRECTORY, analyzer, false);
            isOpen = true;
            return;// if all goes well you should return right now.
        } catch (IOException e) {
            Logs.info("Possibly this is just our "
                    +"first import. Will try creating "
                    +"instead of reading");
        }
        try {// this a separate try..it's the second try!
            //First time import finds that the file doesn't exist. 
            writer = new IndexWriter(new File("data/indexes"), 
            		analyzer, true);
            isOpen = true;
            return;// if all goes well you should return now
        } catch (IOException e1) {
            Logs.error(e1);
        }
        //if you've made it this far you're screwed
    }

}
