/*
 * Mutable flag shared with the Bluetooth deadline check; active becomes true once writing to the
 * printer has started.
 */
package internal;

public final class CancellationFlag {
    public boolean active;
}
