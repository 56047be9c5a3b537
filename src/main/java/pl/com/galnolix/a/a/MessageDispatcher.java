package pl.com.galnolix.a.a;

import java.util.ArrayList;

/**
 * Queues messages and hands each one, in order, to every listener on its own DispatchThread.
 */
public class MessageDispatcher {

    private final ArrayList<MessageListener> listeners = new ArrayList<>();
    private final ArrayList<Object> messages = new ArrayList<>();
    private final int capacity;
    private final DispatchThread thread;
    private final Object delivery = new Object();

    public MessageDispatcher(int capacity) {
        this.capacity = capacity;

        this.thread = new DispatchThread(this);
        thread.start();
    }

    /**
     * Takes the head of the queue, or returns null when it is empty. A queued null is removed but
     * ends the current delivery pass.
     */
    private synchronized Object poll() {
        if (messages.size() == 0) {
            return null;
        }

        Object message = messages.get(0);
        messages.remove(message);

        return message;
    }

    private synchronized ArrayList<MessageListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    final void deliverPending() {
        // One pass at a time, so stop() and the thread never deliver concurrently or out of order.
        synchronized (delivery) {
            while (true) {
                Object message = poll();
                if (message == null) {
                    return;
                }

                // Listeners are copied so that addListener can run during delivery.
                ArrayList<MessageListener> copy = copyListeners();
                // A listener that throws skips the remaining listeners for this message only.
                try {
                    // Zawiadom każdy z nasluchujących obiektów o nadejściu
                    // komunikatu
                    for (MessageListener listener : copy) {
                        listener.onMessage(message);
                    }
                } catch (Throwable e) {
                }
            }
        }
    }

    public void stop() {
        // Drains the queue on the caller's thread once the thread's current pass is done, then
        // waits at most 1 s for the thread to end.
        deliverPending();

        thread.requestStop();
        try {
            thread.join(1000);
        } catch (InterruptedException ex) {
        }
    }

    public synchronized void enqueue(Object message) {
        try {
            //   Wątek może kolejkować nie więcej niż "capacity" komunikatów.
            if ((capacity > 0) && (messages.size() >= capacity)) {
                throw new Exception(Messages.getInstance().getMessage("TMessageThread.Brak_miejsca_na_kolejny_komunikat"));
            }

            messages.add(message);
        } catch (Throwable ex) {
            // The exception reaches the caller unchanged, even though it is checked.
            throw rethrow(ex);
        }
    }

    public synchronized void addListener(MessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void finalize() {
        if (thread.isAlive()) {
            stop();
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
