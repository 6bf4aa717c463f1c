// Stand-in for Google Fit's history client: stores data sets and aggregates them on read.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
  private final FitnessStore store;

  HistoryClient(FitnessStore store) {
    this.store = store;
  }

  public Task<Void> insertData(DataSet dataSet) {
    synchronized (store) {
      store.dataPoints.addAll(dataSet.getDataPoints());
    }
    return Tasks.forResult(null);
  }

  /**
   * Time buckets are cut from the range's start, each of the asked length; segment buckets are
   * the activity segments in the range of at least the asked length, named by their activity.
   */
  public Task<DataReadResponse> readData(DataReadRequest request) {
    List<Bucket> buckets = new ArrayList<>();
    List<DataSet> dataSets = new ArrayList<>();
    synchronized (store) {
      if (request.minSegmentMillis >= 0) {
        for (DataPoint segment : points(DataType.TYPE_ACTIVITY_SEGMENT, request.startMillis, request.endMillis)) {
          long start = segment.getStartTime(TimeUnit.MILLISECONDS);
          long end = segment.getEndTime(TimeUnit.MILLISECONDS);
          if (end - start >= request.minSegmentMillis) {
            String activity = segment.getValue(Field.FIELD_ACTIVITY).toString();
            buckets.add(new Bucket(start, end, activity, aggregate(request, start, end)));
          }
        }
      } else if (request.bucketMillis > 0) {
        for (long start = request.startMillis; start < request.endMillis; start += request.bucketMillis) {
          long end = Math.min(start + request.bucketMillis, request.endMillis);
          buckets.add(new Bucket(start, end, "unknown", aggregate(request, start, end)));
        }
      } else {
        dataSets = aggregate(request, request.startMillis, request.endMillis);
      }
    }
    return Tasks.forResult(new DataReadResponse(buckets, dataSets));
  }

  /** The stored points of a type that start within [start, end). */
  private List<DataPoint> points(DataType dataType, long start, long end) {
    List<DataPoint> found = new ArrayList<>();
    for (DataPoint point : store.dataPoints) {
      long time = point.getStartTime(TimeUnit.MILLISECONDS);
      if (point.getDataType() == dataType && time >= start && time < end) {
        found.add(point);
      }
    }
    return found;
  }

  /** One data set per aggregate, with one point summed over [start, end) where anything was recorded. */
  private List<DataSet> aggregate(DataReadRequest request, long start, long end) {
    List<DataSet> dataSets = new ArrayList<>();
    for (DataReadRequest.Aggregate aggregate : request.aggregates) {
      List<DataPoint> points = points(aggregate.input, start, end);
      dataSets.add(new DataSet(aggregate.output,
          points.isEmpty() ? List.of() : List.of(DataPoint.sum(aggregate.output, points, start, end))));
    }
    return dataSets;
  }
}
