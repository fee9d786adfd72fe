/*
 * Error type that hands its message and the fixed code 2 to MarkerException.
 */
package app.provider;

import app.errors.MarkerException;

public class CodedError extends MarkerException {
    public CodedError(String message) {
        super(message, 2);
    }
}
