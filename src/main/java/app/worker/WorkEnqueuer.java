/*
 * Declares a single enqueue method taking a context, a UUID and a WorkRequestSpec and returning
 * AsyncResult<Void>.
 */
package app.worker;

import android.content.Context;

import java.util.UUID;

import futures.AsyncResult;

public interface WorkEnqueuer {
    AsyncResult<Void> enqueue(Context context, UUID resourceId, WorkRequestSpec spec);
}
