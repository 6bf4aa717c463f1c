// Stand-in for Google Fit's Value: a number, an activity name or a map of nutrients.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public final class Value {
  private final Object value;

  Value(Object value) {
    this.value = value;
  }

  /** Integers add up as integers, other numbers as floats, nutrient maps key by key. */
  @SuppressWarnings("unchecked")
  static Object sum(Object a, Object b) {
    if (a instanceof Integer x && b instanceof Integer y) {
      return x + y;
    }
    if (a instanceof Number x && b instanceof Number y) {
      return x.floatValue() + y.floatValue();
    }
    if (a instanceof Map<?, ?> x && b instanceof Map<?, ?> y) {
      Map<String, Object> total = new HashMap<>((Map<String, Object>) x);
      ((Map<String, Object>) y).forEach((key, value) -> total.merge(key, value, Value::sum));
      return total;
    }
    return b;
  }

  public int asInt() {
    return ((Number) value).intValue();
  }

  public float asFloat() {
    return ((Number) value).floatValue();
  }

  public Float getKeyValue(String key) {
    return ((Map<?, ?>) value).get(key) instanceof Number number ? number.floatValue() : null;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
