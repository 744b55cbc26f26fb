/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J.bayesian;

/**
 * Keeps, for each category, how often each word was seen in a match and in a non-match.
 */
public interface ICategorisedWordsDataSource {

    public WordProbability getWordProbability(String category, String word)
            throws WordsDataSourceException;

    public void addMatch(String category, String word) throws WordsDataSourceException;

    public void addNonMatch(String category, String word) throws WordsDataSourceException;
}
