// Stand-in for the Vungle SDK: the result of a repository query.
package com.vungle.warren.persistence;

public final class FutureResult<T> {

    private final T value;

    FutureResult(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
