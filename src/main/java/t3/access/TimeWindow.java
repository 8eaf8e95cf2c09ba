package t3.access;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Describes a token's expiry as a window that ends at the expiry instant and begins one clamped
 * duration earlier.
 */
public class TimeWindow {
    private final Instant windowStart;
    private final Instant windowEnd;
    private final ZonedDateTime zonedTime;
    private final Duration halfDuration;


    public TimeWindow(Instant start, Instant end, final Duration half, ZonedDateTime zonedTime) {
        this.windowStart = start;
        this.windowEnd = end;
        halfDuration = half;
        this.zonedTime = zonedTime;
    }


    /**
     * Gets the start of the time window.
     *
     * @return An Instant representing the start of the time window.
     */
    public Instant getWindowStart() {
        return windowStart;
    }


    /**
     * Gets the half duration of the time window.
     *
     * @return The duration of the time window divided by 2.
     */
    public Duration getHalfDuration() {
        return halfDuration;
    }

    /**
     * Gets the end of the time window.
     *
     * @return An Instant representing the end of the time window.
     */
    public Instant getWindowEnd() {
        return windowEnd;
    }

    /**
     * Gets the end of the time window as a ZonedDateTime in the system default time zone.
     *
     * @return A ZonedDateTime representing the end of the time window in the system default time zone.
     */
    public ZonedDateTime getZonedTime() {
        return zonedTime;
    }


    /**
     * Create a time window from an instant and the expiration time in seconds.
     *
     * @param instant   The instant at which the time window ends.
     * @param expiresIn The expiration time in seconds.
     * @return The created time window.
     */
    public static TimeWindow create(Instant instant, long expiresIn) {
        // Holds the expiry instant expressed in the system default zone. It is not the window
        // start.
        final ZonedDateTime zonedTime = instant.atZone(ZoneId.systemDefault());
        // The duration is a tenth of expiresIn, clamped to 60..900 seconds. For example, 3600
        // gives 360s, 300 gives 60s, and 36000 gives 900s. Integer division truncates, so 599
        // gives 59, which is then raised to 60.
        Duration duration = Duration.ofSeconds(Math.min(Math.max(expiresIn / 10, 60), 15 * 60));
        // Half of the clamped duration is later used as the refresh interval. For example, 360s
        // gives 180s.
        Duration halfDuration = duration.dividedBy(2);
        // The window starts the full duration before the expiry instant.
        Instant windowStart = instant.minus(duration);
        return new TimeWindow(windowStart, instant, halfDuration, zonedTime);
    }

}
