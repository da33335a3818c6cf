package api;

/**
 * The status exception the Drive tasks catch: a failed call with its status code
 * (the common status codes: 7 network error, 8 internal error, 15 timeout, 17 API not connected).
 */
public class DriveConnectionException extends RuntimeException {

    private final int statusCode;

    public DriveConnectionException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
