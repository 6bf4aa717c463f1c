// Stand-in for Google Fit's DataPoint: the values of one data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
  private final DataType dataType;
  private final DataSource originalDataSource;
  private final long startMillis;
  private final long endMillis;
  private final Map<Field, Object> values;

  private DataPoint(DataType dataType, DataSource originalDataSource, long startMillis, long endMillis, Map<Field, Object> values) {
    this.dataType = dataType;
    this.originalDataSource = originalDataSource;
    this.startMillis = startMillis;
    this.endMillis = endMillis;
    this.values = values;
  }

  public static Builder builder(DataSource dataSource) {
    return new Builder(dataSource);
  }

  /**
   * The aggregate of points as one point of the given type over [start, end): numbers and
   * nutrients are summed, an activity is the last one, and the source is the last point's.
   */
  public static DataPoint sum(DataType dataType, List<DataPoint> points, long start, long end) {
    Map<Field, Object> totals = new LinkedHashMap<>();
    for (DataPoint point : points) {
      for (Field field : dataType.getFields()) {
        Object value = point.values.get(field);
        if (value != null) {
          totals.merge(field, value, Value::sum);
        }
      }
    }
    DataSource source = points.get(points.size() - 1).originalDataSource;
    return new DataPoint(dataType, source, start, end, totals);
  }

  public DataType getDataType() {
    return dataType;
  }

  public DataSource getOriginalDataSource() {
    return originalDataSource;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  /** The field's value; a field that the point lacks reads as an empty value. */
  public Value getValue(Field field) {
    return new Value(values.get(field));
  }

  public static final class Builder {
    private final DataSource dataSource;
    private final Map<Field, Object> values = new LinkedHashMap<>();
    private long startMillis;
    private long endMillis;

    private Builder(DataSource dataSource) {
      this.dataSource = dataSource;
    }

    public Builder setTimeInterval(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    /** An Integer, a Float, an activity name, or a map of nutrient names to Float grams or kcal. */
    public Builder setField(Field field, Object value) {
      values.put(field, value);
      return this;
    }

    public DataPoint build() {
      return new DataPoint(dataSource.getDataType(), dataSource, startMillis, endMillis, values);
    }
  }
}
