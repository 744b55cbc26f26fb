/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J.bayesian;

import net.sf.classifier4J.ITokenizer;

/**
 * A naive Bayesian classifier: the probability that a text matches a category is combined
 * from the probabilities of its words in that category.
 */
public class BayesianClassifier {

    protected ICategorisedWordsDataSource wordsDataSource;
    protected ITokenizer tokenizer;
    protected double matchCutoff = 0.9d;

    public BayesianClassifier(ICategorisedWordsDataSource wordsDataSource, ITokenizer tokenizer) {
        this.wordsDataSource = wordsDataSource;
        this.tokenizer = tokenizer;
    }

    public double getMatchCutoff() {
        return matchCutoff;
    }

    public void setMatchCutoff(double matchCutoff) {
        this.matchCutoff = matchCutoff;
    }

    /**
     * @return the probability, from 0 to 1, that the text matches the category; 0.5 for a text
     *         of words never taught.
     */
    public double classify(String category, String input) throws WordsDataSourceException {
        String[] words = tokenizer.tokenize(input);
        // combined in logarithms so that long texts don't underflow
        double logMatch = 0.0d;
        double logNonMatch = 0.0d;
        for (int i = 0; i < words.length; i++) {
            double p = wordsDataSource.getWordProbability(category, words[i]).getProbability();
            logMatch += Math.log(p);
            logNonMatch += Math.log(1.0d - p);
        }
        return 1.0d / (1.0d + Math.exp(logNonMatch - logMatch));
    }

    /**
     * Counts each word of the text as seen in a match of the category.
     */
    public void teachMatch(String category, String input) throws WordsDataSourceException {
        String[] words = tokenizer.tokenize(input);
        for (int i = 0; i < words.length; i++) {
            wordsDataSource.addMatch(category, words[i]);
        }
    }

    /**
     * Counts each word of the text as seen in a non-match of the category.
     */
    public void teachNonMatch(String category, String input) throws WordsDataSourceException {
        String[] words = tokenizer.tokenize(input);
        for (int i = 0; i < words.length; i++) {
            wordsDataSource.addNonMatch(category, words[i]);
        }
    }
}
