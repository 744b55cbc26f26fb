/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J.bayesian;

/**
 * How often a word of a category was seen in matches and in non-matches, and the probability
 * that a text holding the word is a match.
 */
public class WordProbability {

    /**
     * A probability is kept this far from 0 and 1 so that one word can't decide a text alone.
     */
    public static final double LOWER_BOUND = 0.01d;
    public static final double UPPER_BOUND = 0.99d;
    public static final double NEUTRAL = 0.5d;

    protected String word;
    protected String category;
    protected long matchingCount;
    protected long nonMatchingCount;

    public WordProbability() {
    }

    public WordProbability(String word, long matchingCount, long nonMatchingCount) {
        this.word = word;
        this.matchingCount = matchingCount;
        this.nonMatchingCount = nonMatchingCount;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getMatchingCount() {
        return matchingCount;
    }

    public void setMatchingCount(long matchingCount) {
        this.matchingCount = matchingCount;
    }

    public long getNonMatchingCount() {
        return nonMatchingCount;
    }

    public void setNonMatchingCount(long nonMatchingCount) {
        this.nonMatchingCount = nonMatchingCount;
    }

    public synchronized void registerMatch() {
        matchingCount++;
    }

    public synchronized void registerNonMatch() {
        nonMatchingCount++;
    }

    /**
     * @return the share of matches among the times the word was seen, bounded away from 0 and
     *         1; neutral for a word never seen.
     */
    public double getProbability() {
        long total = matchingCount + nonMatchingCount;
        if (total == 0) {
            return NEUTRAL;
        }
        double probability = (double) matchingCount / total;
        return Math.min(UPPER_BOUND, Math.max(LOWER_BOUND, probability));
    }
}
