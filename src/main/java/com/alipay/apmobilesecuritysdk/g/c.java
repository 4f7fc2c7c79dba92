package com.alipay.apmobilesecuritysdk.g;

final class c
  implements Runnable
{
  final b a;

  c(b queue)
  {
    this.a = queue;
  }

  /**
   * Drains the queue first-in first-out on one thread and ends when it finds the queue empty.
   */
  public final void run()
  {
    try {
      android.os.Process.setThreadPriority(0);
      while (true) {
        Runnable runnable;
        synchronized (this.a) {
          if (this.a.c.isEmpty()) {
            // the worker is cleared while the list is seen empty, so the next queued task starts a new thread
            this.a.b = null;
            return;
          }
          runnable = (Runnable) this.a.c.pollFirst();
        }
        try {
          if (runnable != null) {
            runnable.run();
          }
        } catch (Exception e) {
          // a failing task stops neither the worker nor the tasks queued after it
        }
      }
    } finally {
      // Also clears the worker when a task throws an Error, which the inner catch lets through.
      // Without this, later tasks would queue with no thread to run them.
      synchronized (this.a) {
        if (this.a.b == Thread.currentThread()) {
          this.a.b = null;
        }
      }
    }
  }
}
