package t3.common.oidc.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.pmw.tinylog.Logger;

import t3.common.oidc.OidcServerSettings;

/**
 * One lock shared by every server that binds the configured fixed port. Only the thread that
 * acquired it can release it.
 */
public class PortLock {

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * @param timeout Amount of time to wait for the lock
     * @param unit Unit of the timeout
     * @return Returns true if the lock was successfully acquired
     */
    public boolean tryAcquire(int timeout, TimeUnit unit) throws InterruptedException {
        String caller = callerName();
        // The port is read only for the log lines and plays no part in the locking.
        int port = OidcServerSettings.getInstance().getPort();

        Logger.debug("Called by {}. Trying to lock port {}", caller, port);
        // Reentrant, so a thread that already holds the lock gets it again at once, and the hold
        // count goes up.
        boolean acquired = lock.tryLock(timeout, unit);
        Logger.debug("Called by {}. Lock acquired {}, port {}", caller, acquired, port);

        return acquired;
    }

    /**
     * Releasing from a thread that holds nothing is silently ignored. One release drops only one
     * level of a reentrant hold.
     */
    public void release() {
        String caller = callerName();
        int port = OidcServerSettings.getInstance().getPort();

        Logger.debug("Called by {}. Trying to unlock, port {}", caller, port);
        // Only the owning thread may unlock
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
            Logger.debug("Called by {}. Lock released, port {}", caller, port);
        }
    }

    /** Same as {@link #tryAcquire(int, TimeUnit)}. */
    public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
        return tryAcquire((int) timeout, unit);
    }

    /** Same as {@link #release()}. */
    public void unlock() {
        release();
    }

    /** Names the method that called into this lock */
    private String callerName() {
        try {
            // Index 3 skips getStackTrace, callerName and the public lock method, which leaves the
            // method that called into the lock.
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            return e.getClassName() + "." + e.getMethodName() + "()";
        } catch (Exception e) {
            Logger.error(e);
            return "Unknown caller";
        }
    }
}
