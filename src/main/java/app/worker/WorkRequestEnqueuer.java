/*
 * Declares a single enqueue method like the one in WorkEnqueuer, but taking a b_2 value in place
 * of the spec.
 */
package app.worker;

import android.content.Context;

import androidx.work.b_2;

import java.util.UUID;

import futures.AsyncResult;

public interface WorkRequestEnqueuer {
    AsyncResult<Void> enqueue(Context context, UUID resourceId, b_2 metadata);
}
