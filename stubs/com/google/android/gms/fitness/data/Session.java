// Stand-in for Google Fit's Session: a named span of one activity.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
  private final long startMillis;
  private final long endMillis;
  private final String activity;

  private Session(Builder builder) {
    startMillis = builder.startMillis;
    endMillis = builder.endMillis;
    activity = builder.activity;
  }

  public long getStartTime(TimeUnit unit) {
    return unit.convert(startMillis, TimeUnit.MILLISECONDS);
  }

  public long getEndTime(TimeUnit unit) {
    return unit.convert(endMillis, TimeUnit.MILLISECONDS);
  }

  public String getActivity() {
    return activity;
  }

  public static final class Builder {
    private long startMillis;
    private long endMillis;
    private String activity;

    /** The store keeps a session's span and activity; its name and texts are not read back. */
    public Builder setName(String name) {
      return this;
    }

    public Builder setIdentifier(String identifier) {
      return this;
    }

    public Builder setDescription(String description) {
      return this;
    }

    public Builder setStartTime(long time, TimeUnit unit) {
      startMillis = unit.toMillis(time);
      return this;
    }

    public Builder setEndTime(long time, TimeUnit unit) {
      endMillis = unit.toMillis(time);
      return this;
    }

    public Builder setActivity(String activity) {
      this.activity = activity;
      return this;
    }

    public Session build() {
      // Builds with no check of the times, whereas Google Fit's builder rejects a missing start
      // time or an end before the start.
      return new Session(this);
    }
  }
}
