/*
 * Background loop that, until asked to stop, makes its owning dispatcher deliver all queued
 * messages, then pauses 10 ms and repeats.
 */
package pl.com.galnolix.a.a;

class DispatchThread extends Thread {
    
    final MessageDispatcher owner;

    private volatile boolean stopRequested = false;

    DispatchThread(MessageDispatcher owner) {
        this.owner = owner;
        setName("TMessageThread");
    }

    private synchronized boolean isStopRequested() {
        return stopRequested;
    }

    final synchronized void requestStop() {
        stopRequested = true;
    }

    @Override
    public void run() {
        // The stop flag is checked only between passes, so a running pass always finishes.
        while (!isStopRequested()) {
            owner.deliverPending();

            ThreadPause.sleep(10);
        }
    }
        
}
