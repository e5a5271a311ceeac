// Stand-in for room-rxjava2's EmptyResultSetException: what a Single query fails with when it finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
