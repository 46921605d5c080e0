// Stand-in for Anko's doAsync/uiThread: a task on a background executor, and results posted to
// the main looper while the receiver is still alive; see README.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private const val TAG = "AnkoAsync"

private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, TAG).apply { isDaemon = true }
}

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs task on a background thread; an exception it throws is logged and swallowed. */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (e: Exception) {
            Log.e(TAG, "doAsync: task failed", e)
        }
        Unit
    })
}

/**
 * Posts f to the main looper when the receiver is still referenced and, for an Activity, not
 * finishing; returns whether it posted.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (ref is Activity && ref.isFinishing) return false
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
