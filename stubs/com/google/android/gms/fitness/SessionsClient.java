// Stand-in for Google Fit's sessions client.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {
  private final FitnessStore store;

  SessionsClient(FitnessStore store) {
    this.store = store;
  }

  public Task<Void> insertSession(SessionInsertRequest request) {
    synchronized (store) {
      store.sessions.add(request.getSession());
    }
    // Done at once, unlike Google Fit's asynchronous task.
    return Tasks.forResult(null);
  }
}
