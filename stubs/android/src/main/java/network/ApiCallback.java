// Stand-in for the Vungle SDK's network package: told how an ApiCall ended.
package network;

public interface ApiCallback<T> {
    void onResponse(ApiCall<T> call, ApiResponse<T> response);

    void onFailure(ApiCall<T> call, Throwable t);
}
