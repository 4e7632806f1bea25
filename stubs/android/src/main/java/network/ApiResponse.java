// Stand-in for the Vungle SDK's network package: an HTTP response with its parsed body.
package network;

public final class ApiResponse<T> {

    private final int code;
    private final T body;

    public ApiResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    /** The parsed body, or null when the request failed or the body did not parse. */
    public T body() {
        return body;
    }
}
