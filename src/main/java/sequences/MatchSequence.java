/*
 * Iterable over the index ranges of split pieces; iteration is handed on to the wrapped ranges.
 */
package sequences;

import ranges.MatchRange;

import java.util.Iterator;

public final class MatchSequence implements Iterable<MatchRange> {
    private final Iterable<MatchRange> ranges;

    public MatchSequence(Iterable<MatchRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public Iterator<MatchRange> iterator() {
        return ranges.iterator();
    }
}
