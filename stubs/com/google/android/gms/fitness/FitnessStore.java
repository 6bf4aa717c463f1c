// Stand-in for Google Fit's store: the data points and sessions that the app's account holds.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FitnessStore {
  private static final Map<Context, FitnessStore> STORES = new WeakHashMap<>();

  final List<DataPoint> dataPoints = new ArrayList<>();
  final List<Session> sessions = new ArrayList<>();

  private FitnessStore() {}

  public static synchronized FitnessStore of(Context context) {
    // Kept in memory per application and lost with the process, unlike Google Fit.
    return STORES.computeIfAbsent(context.getApplicationContext(), key -> new FitnessStore());
  }

  public synchronized List<Session> getSessions() {
    return new ArrayList<>(sessions);
  }
}
