/*
 * Checks MessageDispatcher's delivery thread, its handling of a throwing listener, stop and
 * capacity, using listeners that record into a shared list. The test thread waits on latches that
 * fail the test after five seconds, not on fixed sleeps.
 */
package pl.com.galnolix.a.a;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class MessageDispatcherTest {

    /**
     * Synchronized because listeners add to it from the dispatcher thread while the test thread
     * reads it.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(5, SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void deliversEachMessageInOrderToEveryListenerOnItsThread() {
        MessageDispatcher dispatcher = new MessageDispatcher(0);
        // Only the second listener counts down, and it sees only messages 2 and 3, hence a count
        // of 2.
        CountDownLatch delivered = new CountDownLatch(2);
        MessageListener first = m -> {
            seen.add("first " + m + " " + Thread.currentThread().getName());
            if ("1".equals(m)) {
                // The expected list shows that delivery goes on with message 2 after this throws.
                throw new IllegalStateException("skips the second listener for this message");
            }
        };
        dispatcher.addListener(first);
        // Added twice, yet the expected output has one "first" entry per message, so a duplicate
        // registration is delivered to once.
        dispatcher.addListener(first);
        dispatcher.addListener(m -> {
            seen.add("second " + m);
            delivered.countDown();
        });

        dispatcher.enqueue("1");
        dispatcher.enqueue("2");
        dispatcher.enqueue("3");
        await(delivered);
        dispatcher.stop();

        assertEquals(Arrays.asList("first 1 TMessageThread", "first 2 TMessageThread", "second 2",
                "first 3 TMessageThread", "second 3"), seen);
    }

    @Test
    public void stopDeliversWhatIsQueuedInOrderBeforeItReturns() {
        MessageDispatcher dispatcher = new MessageDispatcher(0);
        CountDownLatch busy = new CountDownLatch(1);
        dispatcher.addListener(m -> {
            if ("held".equals(m)) {
                busy.countDown();
                // Holds the delivery thread so "queued" is still waiting when stop is called, and
                // stop must deliver it before returning.
                ThreadPause.sleep(200);
            }
            seen.add((String) m);
        });

        dispatcher.enqueue("held");
        await(busy);
        dispatcher.enqueue("queued");
        dispatcher.stop();

        assertEquals(Arrays.asList("held", "queued"), seen);
    }

    @Test
    public void fullQueueThrowsTheBundlesText() {
        // With capacity 1, "held" is taken and blocked in the listener, "queued" fills the one
        // slot, and the third enqueue finds no room.
        MessageDispatcher dispatcher = new MessageDispatcher(1);
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        dispatcher.addListener(m -> {
            busy.countDown();
            await(release);
        });

        dispatcher.enqueue("held");
        await(busy);
        dispatcher.enqueue("queued");
        try {
            dispatcher.enqueue("one too many");
            fail("a full queue takes no more");
        } catch (Exception e) {
            assertEquals(ResourceBundle.getBundle("pl_com_galnolix_stela_tools_messages")
                    .getString("TMessageThread.Brak_miejsca_na_kolejny_komunikat"), e.getMessage());
        }
        // Released before stop so the blocked listener returns and stop can finish.
        release.countDown();
        dispatcher.stop();
    }
}
