// Stand-in for the unserved Firebase library: a point in time as seconds and nanoseconds, the form
// in which the in-memory Firestore stand-in keeps dates.
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {

    private final long seconds;
    private final int nanoseconds;

    /**
     * No range check here, unlike Firebase, which throws IllegalArgumentException when nanoseconds
     * fall outside 0 to 999,999,999.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public Timestamp(Date date) {
        long millis = date.getTime();
        this.seconds = Math.floorDiv(millis, 1000L);
        this.nanoseconds = (int) Math.floorMod(millis, 1000L) * 1000000;
    }

    public Date toDate() {
        return new Date(seconds * 1000L + nanoseconds / 1000000);
    }

    @Override
    public int compareTo(Timestamp other) {
        if (seconds != other.seconds) return Long.compare(seconds, other.seconds);
        return Integer.compare(nanoseconds, other.nanoseconds);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && compareTo((Timestamp) o) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(seconds) * 31 + nanoseconds;
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
