/*
 * Stand-in for the Flutter engine's pair of key ids for one key.
 */
package keyboard;

public final class KeyIds {
    public final long physicalKey;
    public final long logicalKey;

    public KeyIds(long physicalKey, long logicalKey) {
        this.physicalKey = physicalKey;
        this.logicalKey = logicalKey;
    }
}
