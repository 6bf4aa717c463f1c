// Stand-in for Google Fit's DataSource: the app, device and data type that a stream comes from.
package com.google.android.gms.fitness.data;

public final class DataSource {
  public static final int TYPE_DERIVED = 1;

  private final String appPackageName;
  private final DataType dataType;
  private final Device device;

  private DataSource(Builder builder) {
    appPackageName = builder.appPackageName;
    dataType = builder.dataType;
    device = builder.device;
  }

  public String getAppPackageName() {
    return appPackageName;
  }

  public DataType getDataType() {
    return dataType;
  }

  public Device getDevice() {
    return device;
  }

  public static final class Builder {
    private String appPackageName;
    private DataType dataType;
    private Device device;

    public Builder setAppPackageName(String appPackageName) {
      this.appPackageName = appPackageName;
      return this;
    }

    public Builder setDataType(DataType dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder setDevice(Device device) {
      this.device = device;
      return this;
    }

    /** The store merges every stream of a data type, so a stream's type and name select nothing. */
    public Builder setType(int type) {
      return this;
    }

    public Builder setStreamName(String streamName) {
      return this;
    }

    public DataSource build() {
      return new DataSource(this);
    }
  }
}
