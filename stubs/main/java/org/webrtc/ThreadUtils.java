// Stand-in for org.webrtc.ThreadUtils of the private WebRTC build: runs a task on a handler's thread and waits.
package org.webrtc;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {

    /**
     * Runs the task on the handler's thread ahead of what waits there, and waits for it without giving up on an
     * interrupt (the interrupt is kept); on that thread itself it runs at once. Its exception is rethrown here.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, final Runnable runnable) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    failure[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            // Rethrows the task's own exception; public WebRTC wraps it in a new RuntimeException
            // instead.
            throw failure[0];
        }
    }
}
