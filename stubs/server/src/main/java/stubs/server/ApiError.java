package stubs.server;

/** Thrown by a handler: answered as {"StatusCode": code, "Description": description}. */
public final class ApiError extends RuntimeException {
    public static final int NOT_LOGGED_IN = 10001;

    public final int code;

    public ApiError(int code, String description) {
        super(description);
        this.code = code;
    }
}
