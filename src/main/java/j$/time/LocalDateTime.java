/*
 * An immutable pair of a date part a (g_2) and a time part b (j_2). Field reads, writes and range
 * lookups go to b when the a_2 field's x() is true, and to a otherwise. Fields that are not a_2
 * handle the call themselves. Sub-day arithmetic runs through K, which splits amounts into whole
 * days and leftover nanoseconds, while larger units change only a. M returns this instance when
 * neither part changed. Java serialization writes a q_2 in place of this object.
 */
package j$.time;

import j$.time.format.DateTimeFormatter;
import j$.util.Objects;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class LocalDateTime implements j$.time.temporal.m_2, j$.time.temporal.o_2, j$.time.chrono.e_2, Serializable {

    private static final long serialVersionUID = 6207766400415563566L;
    public static final LocalDateTime c = G(g_2.d, j_2.e);
    public static final LocalDateTime d = G(g_2.e, j_2.f);

    /**
     * Compared first in D, so the date part decides ordering unless two dates tie.
     */
    public final g_2 a;
    public final j_2 b;

    /**
     * Does no null checks; G is the checked factory.
     */
    public LocalDateTime(g_2 date, j_2 time) {
        this.a = date;
        this.b = time;
    }

    @Override
    public final j$.time.temporal.m_2 o(j$.time.temporal.m_2 temporal) {
        // Each c call returns a new temporal, so the second write must go onto withDate; writing
        // onto temporal again would drop the EPOCH_DAY change.
        j$.time.temporal.a_2 epochDayField = j$.time.temporal.a_2.EPOCH_DAY;
        j$.time.temporal.m_2 withDate = temporal.c(((g_2) f()).y(), epochDayField);
        j$.time.temporal.a_2 nanoOfDayField = j$.time.temporal.a_2.NANO_OF_DAY;
        return withDate.c(b().O(), nanoOfDayField);
    }

    /**
     * Adds the four amounts to this time and moves date by the resulting day carry. When all four
     * amounts are zero, it skips the arithmetic and only swaps in the given date.
     */
    public final LocalDateTime K(g_2 date, long hours, long minutes, long seconds, long nanos) {
        if ((hours | minutes | seconds | nanos) == 0L) {
            return M(date, this.b);
        }
        // With sign at 1, each amount keeps its own sign, and Java's truncating / and % give
        // matching negative quotients and remainders for negative input.
        long sign = 1;
        // whole days contained in each amount
        long totalDays = (nanos / 86400000000000L) + (seconds / 86400L) + (minutes / 1440L) + (hours / 24L);
        // remaining nanoseconds of each amount
        long totalNanos = (nanos % 86400000000000L) + (seconds % 86400L * 1000000000L)
                + (minutes % 1440L * 60000000000L) + (hours % 24L * 3600000000000L);
        // Example: hours=25 and minutes=90 give 1 whole day from 25/24 and 1*3600000000000 +
        // 90*60000000000 = 9000000000000 nanos (2.5 hours), before the current nano of day is
        // added.
        long currentNanoOfDay = this.b.O();
        // Adding the current time here means that crossing midnight shows up in the split below.
        totalNanos = totalNanos * sign + currentNanoOfDay;
        // S and R are called with the nanos in a day. The first result adds to the whole days, and
        // the second becomes the new time for j_2.H.
        totalDays = j$.com.android.tools.r8.a_2.S(totalNanos, 86400000000000L) + totalDays * sign;
        long newNanoOfDay = j$.com.android.tools.r8.a_2.R(totalNanos, 86400000000000L);
        // Reuses b when the time did not move, for example after adding exactly whole days, so M
        // can return this when the date is also unchanged.
        j_2 time = newNanoOfDay == currentNanoOfDay ? this.b : j_2.H(newNanoOfDay);
        return M(date.O(totalDays), time);
    }

    /**
     * Serialization writes a q_2 tagged with a byte and holding this object. readObject below
     * rejects direct deserialization, so the two methods belong together.
     */
    private Object writeReplace() {
        return new q_2((byte) 5, this);
    }

    /**
     * Returns a LocalDateTime as is, unwraps a y_2's a field or an OffsetDateTime's local part,
     * and otherwise builds one from g_2.F and j_2.F. A b_2 from those calls is rethrown with the
     * source value and its class name added.
     */
    public static LocalDateTime E(j$.time.temporal.n_2 temporal) {
        if (temporal instanceof LocalDateTime) {
            return (LocalDateTime) temporal;
        }
        if (temporal instanceof y_2) {
            return ((y_2) temporal).a;
        }
        if (temporal instanceof OffsetDateTime) {
            return ((OffsetDateTime) temporal).toLocalDateTime();
        }
        try {
            return new LocalDateTime(g_2.F(temporal), j_2.F(temporal));
        } catch (b_2 e) {
            StringBuilder message = new StringBuilder("Unable to obtain LocalDateTime from TemporalAccessor: ");
            message.append(temporal);
            message.append(" of type ");
            message.append(temporal.getClass().getName());
            throw new b_2(message.toString(), e);
        }
    }

    /**
     * Rejects a null date or time with the matching name in the message, unlike the constructor.
     */
    public static LocalDateTime G(g_2 date, j_2 time) {
        Objects.requireNonNull(date, "date");
        Objects.requireNonNull(time, "time");
        return new LocalDateTime(date, time);
    }

    /**
     * Shifts epochSecond by offset.a, then splits the local second using 86400 seconds per day.
     */
    public static LocalDateTime H(long epochSecond, int nanoOfSecond, ZoneOffset offset) {
        Objects.requireNonNull(offset, "offset");
        long nanos = nanoOfSecond;
        j$.time.temporal.a_2.NANO_OF_SECOND.t(nanos);
        long localSecond = epochSecond + offset.a;
        long secondsPerDay = 86400;
        long epochDay = j$.com.android.tools.r8.a_2.S(localSecond, secondsPerDay);
        // The second of day times 1000000000 plus nanos gives j_2.H its input; for example, second
        // 3600 with nanos 5 gives 3600000000005.
        int secondOfDay = (int) j$.com.android.tools.r8.a_2.R(localSecond, secondsPerDay);
        g_2 date = g_2.M(epochDay);
        j_2 time = j_2.H(secondOfDay * 1000000000L + nanos);
        return new LocalDateTime(date, time);
    }

    @Override
    public final j$.time.chrono.m_2 a() {
        return ((g_2) f()).a();
    }

    @Override
    public final j_2 b() {
        return this.b;
    }

    /**
     * a_2 fields with x() true change only b, and other a_2 fields change only a. Any other field
     * type applies the change itself.
     */
    @Override
    public final LocalDateTime c(long newValue, j$.time.temporal.q_2 field) {
        if (!(field instanceof j$.time.temporal.a_2)) {
            return (LocalDateTime) field.o(this, newValue);
        }
        if (((j$.time.temporal.a_2) field).x()) {
            return M(this.a, this.b.c(newValue, field));
        }
        return M(this.a.c(newValue, field), this.b);
    }

    /**
     * Sub-day units go through K. For MICROS and MILLIS, whole days are moved onto the date first,
     * and the leftover is scaled to nanos.
     */
    @Override
    public final LocalDateTime d(long amount, j$.time.temporal.s_2 unit) {
        if (!(unit instanceof j$.time.temporal.b_2)) {
            return (LocalDateTime) unit.i(this, amount);
        }
        switch ((j$.time.temporal.b_2) unit) {
            case NANOS:
                return K(this.a, 0L, 0L, 0L, amount);
            case MICROS: {
                // Taking whole days off first keeps remainder*1000 below 86400000000000, so a huge
                // amount cannot overflow a long when scaled.
                LocalDateTime time = M(this.a.O(amount / 86400000000L), this.b);
                long remainder = amount % 86400000000L;
                return time.K(time.a, 0L, 0L, 0L, remainder * 1000L);
            }
            case MILLIS: {
                // Example: 90061000 millis is 1 day plus 3661000 millis, which becomes
                // 3661000000000 nanos (1 h 1 min 1 s) for K.
                LocalDateTime time = M(this.a.O(amount / 86400000L), this.b);
                long remainder = amount % 86400000L;
                return time.K(time.a, 0L, 0L, 0L, remainder * 1000000L);
            }
            case SECONDS:
                return J(amount);
            case MINUTES:
                return K(this.a, 0L, amount, 0L, 0L);
            case HOURS:
                return K(this.a, amount, 0L, 0L, 0L);
            case HALF_DAYS: {
                LocalDateTime time = M(this.a.O(amount / 256L), this.b);
                long remainder = amount % 256L;
                return time.K(time.a, remainder * 12L, 0L, 0L, 0L);
            }
            // Every b_2 unit not listed above changes only a, and the time is kept.
            default:
                return M(this.a.d(amount, unit), this.b);
        }
    }

    @Override
    public final boolean e(j$.time.temporal.q_2 field) {
        if (!(field instanceof j$.time.temporal.a_2)) {
            return field != null && field.i(this);
        }
        j$.time.temporal.a_2 chronoField = (j$.time.temporal.a_2) field;
        return chronoField.isDateBased() || chronoField.x();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LocalDateTime) {
            LocalDateTime localDateTime = (LocalDateTime) obj;
            // Both parts must be equal; hashCode below XORs the same two parts, so equal values
            // hash alike.
            if (this.a.equals(localDateTime.a) && this.b.equals(localDateTime.b)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final j$.time.chrono.b_2 f() {
        return this.a;
    }

    @Override
    public final Object l(j$.time.format.a_2 query) {
        // The r_2.f query is answered with the date part directly. Every other query goes to a_2.t
        // with this.
        if (query == j$.time.temporal.r_2.f) {
            return this.a;
        }
        return j$.com.android.tools.r8.a_2.t(this, query);
    }

    @Override
    public final int compareTo(Object obj) {
        // The argument is cast without a check, so anything that is not an e_2 throws
        // ClassCastException.
        return A((j$.time.chrono.e_2) obj);
    }

    @Override
    public final long x(j$.time.temporal.q_2 field) {
        // Routes the read the same way as c: a_2 fields with x() true read from b, other a_2
        // fields from a, and any other field reads through field.l(this).
        return field instanceof j$.time.temporal.a_2 ? ((j$.time.temporal.a_2) field).x() ? this.b.x(field) : this.a.x(field) : field.l(this);
    }

    public final int D(LocalDateTime localDateTime) {
        // The time parts are compared only when the dates tie.
        int dateComparison = this.a.D(localDateTime.a);
        return dateComparison == 0 ? this.b.D(localDateTime.b) : dateComparison;
    }

    @Override
    public final int hashCode() {
        return this.a.hashCode() ^ this.b.hashCode();
    }

    @Override
    public final j$.time.temporal.m_2 j(g_2 date) {
        return M(date, this.b);
    }

    @Override
    public final j$.time.temporal.u_2 k(j$.time.temporal.q_2 field) {
        // Uses the same split as c: x() fields take their range from b through r_2.d, and other
        // a_2 fields from a.k.
        if (!(field instanceof j$.time.temporal.a_2)) {
            return field.j(this);
        }
        if (((j$.time.temporal.a_2) field).x()) {
            j_2 time = this.b;
            time.getClass();
            return j$.time.temporal.r_2.d(time, field);
        }
        return this.a.k(field);
    }

    @Override
    public final int i(j$.time.temporal.q_2 field) {
        // Returns an int field value with the same routing as x; non-a_2 fields go through r_2.a.
        if (!(field instanceof j$.time.temporal.a_2)) {
            return j$.time.temporal.r_2.a(this, field);
        }
        if (((j$.time.temporal.a_2) field).x()) {
            return this.b.i(field);
        }
        return this.a.i(field);
    }

    public final LocalDateTime J(long seconds) {
        return K(this.a, 0L, 0L, seconds, 0L);
    }

    /**
     * Compares by reference, so an equal but distinct date or time still creates a new instance.
     */
    public final LocalDateTime M(g_2 date, j_2 time) {
        return (this.a == date && this.b == time) ? this : new LocalDateTime(date, time);
    }

    /**
     * Always throws, so instances can only be rebuilt through the object written by writeReplace.
     */
    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    @Override
    public final int A(j$.time.chrono.e_2 other) {
        // Uses D for another LocalDateTime and a_2.f for any other e_2.
        return other instanceof LocalDateTime ? D((LocalDateTime) other) : j$.com.android.tools.r8.a_2.f(this, other);
    }

    public String format(DateTimeFormatter dateTimeFormatter) {
        Objects.requireNonNull(dateTimeFormatter, "formatter");
        return dateTimeFormatter.a(this);
    }

    @Override
    public final j$.time.chrono.j_2 m(ZoneOffset zoneOffset) {
        return y_2.D(this, zoneOffset, null);
    }

    /**
     * True when this is strictly before other. For a LocalDateTime it uses D. Otherwise it
     * compares the y() of each date part, then on a tie the O() of each time part.
     */
    public final boolean F(j$.time.chrono.e_2 other) {
        boolean isLocal = other instanceof LocalDateTime;
        g_2 date = this.a;
        j_2 time = this.b;
        if (isLocal) {
            return D((LocalDateTime) other) < 0;
        }
        long epochDay = date.y();
        long otherEpochDay = other.f().y();
        return epochDay < otherEpochDay || (epochDay == otherEpochDay && time.O() < other.b().O());
    }

    @Override
    public final String toString() {
        return this.a.toString() + "T" + this.b.toString();
    }

    @Override
    public final j$.time.temporal.m_2 t(long amount, j$.time.temporal.b_2 unit) {
        return amount == Long.MIN_VALUE ? d(Long.MAX_VALUE, unit).d(1L, unit) : d(-amount, unit);
    }
}
