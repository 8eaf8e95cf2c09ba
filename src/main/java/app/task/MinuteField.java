package app.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class MinuteField extends CronField {

    public MinuteField(String code) {
        super(code);
    }

    // Matches minutes that lie a multiple of the divisor after the base minute
    @Override
    public Predicate<ZonedDateTime> matcher(String base, String divisor) {

        // A null base counts from minute 0, so the step is measured from the top of the hour.
        var baseVal = base != null ? parseMinute(base) : 0;
        // A non-numeric divisor throws NumberFormatException, and a zero divisor makes every match
        // throw ArithmeticException.
        var div = Integer.valueOf(divisor);

        // Adding 60 keeps the difference non-negative before the modulo, e.g. base 50, minute 5,
        // div 15 gives (60+5-50)%60 = 15, which matches.
        return t -> (60 + minuteOf(t) - baseVal) % 60 % div == 0;
    }

    @Override
    protected int minuteOf(ZonedDateTime t) {
        // The minute of the hour, 0..59, in the time's own zone.
        return t.getMinute();
    }

    @Override
    protected int parseValue(ZonedDateTime t, String minute) {
        // The time is ignored, since valid minutes do not depend on the date.
        return parseMinute(minute);
    }

    private int parseMinute(String token) {
        int result;

        try {
            // Blank text and surrounding spaces also fail here and reach the catch below.
            result = Integer.valueOf(token).intValue();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid minute: \"" + token + "\"");
        }

        // Values parsed fine but outside 0..59 are rejected with the same message as unparsable
        // text.
        if (result < 0 || result > 59) {
            throw new IllegalArgumentException("invalid minute: \"" + token + "\"");
        }

        return result;
    }
}
