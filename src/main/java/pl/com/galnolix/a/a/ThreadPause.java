/*
 * Lets callers pause without handling InterruptedException; a negative millis still throws
 * IllegalArgumentException from Thread.sleep.
 */
package pl.com.galnolix.a.a;

/**
 * Pauses the calling thread. An interrupt ends the pause early.
 */
public class ThreadPause {

    private ThreadPause() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
