package state

/**
 * The state of data a screen waits for: loading, loaded (with the server's message) or failed.
 */
sealed class ResourceState<out T> {

    class Loading<out T> : ResourceState<T>()

    data class Success<out T>(val data: T?, val message: String? = null) : ResourceState<T>()

    data class ErrorState<out T>(val error: Throwable?) : ResourceState<T>()
}
