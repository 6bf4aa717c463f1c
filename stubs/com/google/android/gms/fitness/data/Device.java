// Stand-in for Google Fit's Device: the kind of device that recorded the data.
package com.google.android.gms.fitness.data;

public final class Device {
  public static final int TYPE_PHONE = 1;
  public static final int TYPE_WATCH = 3;

  private final int type;

  public Device(String manufacturer, String model, String uid, int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
