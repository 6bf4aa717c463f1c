// Stand-in for React Native's Promise, which the JavaScript side implements. Every reject form
// comes down to reject(code, message, throwable).
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message, Throwable throwable);

  default void reject(String code, String message) {
    reject(code, message, null);
  }

  default void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage(), throwable);
  }

  default void reject(Throwable throwable) {
    reject(null, throwable.getMessage(), throwable);
  }
}
