// Stand-in for Google Fit's Bucket: the aggregated data sets of one time span or activity segment.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Bucket {
  private final long startMillis;
  private final long endMillis;
  private final String activity;
  private final List<DataSet> dataSets;

  public Bucket(long startMillis, long endMillis, String activity, List<DataSet> dataSets) {
    this.startMillis = startMillis;
    this.endMillis = endMillis;
    this.activity = activity;
    this.dataSets = dataSets;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  /** The activity of the segment, or "unknown" for a bucket of time. */
  public String getActivity() {
    return activity;
  }

  public List<DataSet> getDataSets() {
    return dataSets;
  }
}
