/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J;

/**
 * Splits a text into the words a classifier learns from.
 */
public interface ITokenizer {

    public String[] tokenize(String input);
}
