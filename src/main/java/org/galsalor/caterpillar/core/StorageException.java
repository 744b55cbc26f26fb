package org.galsalor.caterpillar.core;

/**
 * Thrown by Storage when the database can't answer; it wraps the cause.
 */
public class StorageException extends Exception {

    public StorageException(Throwable cause) {
        super(cause);
    }
}
