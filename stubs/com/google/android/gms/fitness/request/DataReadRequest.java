// Stand-in for Google Fit's DataReadRequest: the data types to aggregate, how to bucket them and
// the time range.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
  /** Each aggregate reads the points of its input type into a data set of its output type. */
  public static final class Aggregate {
    public final DataType input;
    public final DataType output;

    Aggregate(DataType input, DataType output) {
      this.input = input;
      this.output = output;
    }
  }

  public final List<Aggregate> aggregates;
  public final long startMillis;
  public final long endMillis;
  /** The bucket length, or 0 for no time buckets. */
  public final long bucketMillis;
  /** The shortest activity segment that makes a bucket, or -1 for no segment buckets. */
  public final long minSegmentMillis;

  private DataReadRequest(Builder builder) {
    aggregates = builder.aggregates;
    startMillis = builder.startMillis;
    endMillis = builder.endMillis;
    bucketMillis = builder.bucketMillis;
    minSegmentMillis = builder.minSegmentMillis;
  }

  public static final class Builder {
    private final List<Aggregate> aggregates = new ArrayList<>();
    private long startMillis;
    private long endMillis;
    private long bucketMillis;
    private long minSegmentMillis = -1;

    public Builder aggregate(DataType dataType) {
      return aggregate(dataType, dataType);
    }

    /** A derived stream stands for all the data of its type. */
    public Builder aggregate(DataSource dataSource) {
      return aggregate(dataSource.getDataType());
    }

    public Builder aggregate(DataType input, DataType output) {
      aggregates.add(new Aggregate(input, output));
      return this;
    }

    public Builder bucketByTime(int duration, TimeUnit unit) {
      bucketMillis = unit.toMillis(duration);
      return this;
    }

    public Builder bucketByActivitySegment(int minDuration, TimeUnit unit) {
      minSegmentMillis = unit.toMillis(minDuration);
      return this;
    }

    public Builder setTimeRange(long start, long end, TimeUnit unit) {
      startMillis = unit.toMillis(start);
      endMillis = unit.toMillis(end);
      return this;
    }

    public DataReadRequest build() {
      return new DataReadRequest(this);
    }
  }
}
