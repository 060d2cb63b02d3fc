/*
 * Checked exception that keeps its message both in Exception and in a public field.
 */
package com.fentalix.printer;

public class P25ConnectionException extends Exception {
    public String message;

    public P25ConnectionException(String message) {
        super(message);
        this.message = message;
    }
}
