// Stand-in for Google Play services' Task: a result that is already there, handed to each
// success listener as it is added.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) { this.result = result; }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> l) {
        l.onSuccess(result);
        return this;
    }
}
