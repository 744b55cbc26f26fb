/*
 * Keeps every word count in memory as a two-level table, category then word, and lets a subclass
 * decide where counts are loaded from and written to. Lookups never touch the subclass. Each
 * addMatch or addNonMatch changes the in-memory entry first, then passes that same object to
 * persistWordProbability. The single-argument methods file everything under the "DEFAULT"
 * category.
 */
package org.galsalor.caterpillar.core.bayesian;

import net.sf.classifier4J.bayesian.ICategorisedWordsDataSource;
import net.sf.classifier4J.bayesian.WordProbability;
import net.sf.classifier4J.bayesian.WordsDataSourceException;

import org.galsalor.tools.utils.HashtableOfHashtables;

/**
 * A very memory-hungry but fast WordsDataSource.
 */
public abstract class RAMWordsDataSource implements
		ICategorisedWordsDataSource {

	/**
	 * a hashtable where the key is the category string
	 * and the value is another Hashtable whose key is 
	 * the word, and whose value is the WordProbability
	 * 
	 */
	HashtableOfHashtables words;

	public RAMWordsDataSource() {
		// Calls an abstract method from the constructor, so the subclass loader runs before the
		// subclass's own constructor body and field initializers.
		loadPersistedWordProbabilities();
	}

	protected abstract void loadPersistedWordProbabilities();

	protected abstract void persistWordProbability(WordProbability wp);
	public WordProbability getWordProbability(String category, String word)
			throws WordsDataSourceException {
		HashtableOfHashtables words = getWords();
		if (words != null && words.size()!=0 && words.containsKey(category, word)) {
			return (WordProbability) words.get(category,word);
		} else {
			// Unknown words get a fresh zero-count probability with no category; it is not added
			// to the table.
			return new WordProbability(word, 0, 0);
		}
	}
	protected HashtableOfHashtables getWords() {
		return words;
	}
	public void setWords(HashtableOfHashtables words) {
		this.words = words;
	}

	public void addMatch(String category, String word)
			throws WordsDataSourceException {
		HashtableOfHashtables words = getWords();
		if(words==null)
		{
			setWords(words = new HashtableOfHashtables());
		}
		WordProbability wp = null;
		// First sighting creates the count at 1 match and 0 non-matches; for example, two
		// addMatch("title", "news") calls leave the entry at 2 and 0.
		if (!words.containsKey(category, word)) {
			wp = new WordProbability(word, 1, 0);
			wp.setCategory(category);
			words.put(category, word, wp);
		} else {
			wp = (WordProbability) words.get(category,word);
			wp.registerMatch();
		}
		persistWordProbability(wp);
	}

	public void addNonMatch(String category, String word)
			throws WordsDataSourceException {
		if(words==null)
			words = new HashtableOfHashtables();
		WordProbability wp = null;
		if (!words.containsKey(category, word)) {
			wp = new WordProbability(word, 0, 1);
			wp.setCategory(category);
			words.put(category, word, wp);
		} else {
			wp = (WordProbability) words.get(category, word);
			wp.registerNonMatch();
		}
		persistWordProbability(wp);
	}

	public WordProbability getWordProbability(String word)
			throws WordsDataSourceException {
		return getWordProbability("DEFAULT", word);
	}

	public void addMatch(String word) throws WordsDataSourceException {
		addMatch("DEFAULT", word);
	}

	public void addNonMatch(String word) throws WordsDataSourceException {
		addNonMatch("DEFAULT", word);
	}



}
