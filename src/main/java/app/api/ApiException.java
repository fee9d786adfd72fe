package app.api;

import android.content.Context;

import com.galdalia.security.R;

/**
 * A failed backend call. errorCode says what failed: 1 an answer that is no JSON, 3 a refused
 * request (detailCode says why: 714 device limit, 717 account disabled), 4 not signed in, 5 the
 * user exists, 6 wrong password, 7 unknown user, 10 no connection, 11 a server fault, 14 too many
 * failed sign-ins.
 */
public class ApiException extends Exception {
    public int errorCode;
    public int detailCode;

    public ApiException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** The text to show the user: the server's message, else one for the code. */
    public String getErrorMessage(Context context) {
        if (getCause() == null && getMessage() != null) {
            return getMessage();
        }
        switch (errorCode) {
            case 1:
                return context.getString(R.string.api_error_answer);
            case 10:
                return context.getString(R.string.api_error_connection);
            default:
                return context.getString(R.string.api_error_server, errorCode);
        }
    }
}
