// Stand-in for Google Fit's DataSet: data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
  private final DataType dataType;
  private final List<DataPoint> dataPoints;

  public DataSet(DataType dataType, List<DataPoint> dataPoints) {
    this.dataType = dataType;
    this.dataPoints = dataPoints;
  }

  public static Builder builder(DataSource dataSource) {
    return new Builder(dataSource.getDataType());
  }

  public DataType getDataType() {
    return dataType;
  }

  public List<DataPoint> getDataPoints() {
    return dataPoints;
  }

  public static final class Builder {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private Builder(DataType dataType) {
      this.dataType = dataType;
    }

    public Builder add(DataPoint dataPoint) {
      // Takes any point without checking its source, unlike Google Fit, which rejects a point from
      // another source.
      dataPoints.add(dataPoint);
      return this;
    }

    public DataSet build() {
      return new DataSet(dataType, dataPoints);
    }
  }
}
