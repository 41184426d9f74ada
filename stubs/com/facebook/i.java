// Stand-in for Facebook's FacebookCallback (short names): a(T) success, a() cancel, a(k) error.
package com.facebook;

public interface i<T> {
    void a(T result);
    void a();
    void a(k error);
}
