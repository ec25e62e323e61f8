/*
 * Inclusive index range first..last of one piece of a split string; an empty piece has
 * last = first - 1.
 */
package ranges;

public final class MatchRange {
    public final int first;
    public final int last;

    public MatchRange(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
