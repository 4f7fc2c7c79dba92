package com.alipay.apmobilesecuritysdk.g;

final class c
  implements Runnable
{
  final b a;

  c(b queue)
  {
    this.a = queue;
  }

  public final void run()
  {
    try {
      android.os.Process.setThreadPriority(0);
      while (!this.a.c.isEmpty()) {
        Runnable runnable = (Runnable) this.a.c.pollFirst();
        if (runnable != null) {
          runnable.run();
        }
      }
    } catch (Exception e) {
      return;
    } finally {
      // the worker is cleared so the next queued task starts a new thread
      this.a.b = null;
    }
  }
}
