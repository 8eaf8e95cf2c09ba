/*
 * Handle issued by a RateLimiter. Each one takes the next id from the limiter's shared counter,
 * starting at 1. On release it returns its slot to that limiter, and a second release is logged
 * instead of thrown.
 */
package t3.utils.tasks;

import org.pmw.tinylog.Logger;

 class RateHandle implements LegacyHandle {

    RateHandle(RateLimiter limiter) {
        this.limiter = limiter;
        id = RateLimiter.idCounter.incrementAndGet();
    }

    final RateLimiter limiter;

    private long id;

    @Override
    public void start() {
    }

    @Override
    public void release() {
        try {
            limiter.release(this);
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
    }

    public String key;

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public long getId() {
        return id;
    }

}
