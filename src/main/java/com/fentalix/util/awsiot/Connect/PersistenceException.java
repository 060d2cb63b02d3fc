package com.fentalix.util.awsiot.Connect;

/**
 * PersistenceException
 * <p>
 * This class is used as an exception handler
 * for the Persistence path.
 *
 */
public class PersistenceException extends Exception {

    /**
     * Create a {@link PersistenceException} with a custom message.
     */
    public  PersistenceException(String message) {
        super(message);
    }
}
