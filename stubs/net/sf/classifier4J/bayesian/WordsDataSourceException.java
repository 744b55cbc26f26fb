/*
 * Stand-in for Classifier4J, which no package registry serves: written here from its callers
 * in this project, it is not the library's code.
 */
package net.sf.classifier4J.bayesian;

/**
 * Raised when the words of a classifier can't be read or stored.
 */
public class WordsDataSourceException extends Exception {

    public WordsDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
