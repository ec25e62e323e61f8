/*
 * Immutable value describing one tone pulse by frequency, duration and trailing gap, with gain
 * always 1.0; equals, hashCode and toString cover all four fields.
 */
package app.alerts;

public final class AlertPulse {
    public final double frequencyHz;
    public final int durationMs;
    public final int gapMs;
    public final double gain;

    public AlertPulse(double frequencyHz, int durationMs, int gapMs) {
        this.frequencyHz = frequencyHz;
        this.durationMs = durationMs;
        this.gapMs = gapMs;
        this.gain = 1.0d;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlertPulse)) {
            return false;
        }
        AlertPulse alertPulse = (AlertPulse) obj;
        // Double.compare makes two NaN frequencies equal and keeps 0.0 and -0.0 distinct, unlike
        // ==.
        if (Double.compare(this.frequencyHz, alertPulse.frequencyHz) != 0 || this.durationMs != alertPulse.durationMs || this.gapMs != alertPulse.gapMs || Double.compare(this.gain, alertPulse.gain) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int gap = this.gapMs;
        // Each field is folded in with multiplier 31 in declaration order, so pulses that are
        // equal under equals always hash the same.
        return Double.hashCode(this.gain) + ((Integer.hashCode(gap) + ((Integer.hashCode(this.durationMs) + (Double.hashCode(this.frequencyHz) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "AlertPulse(frequencyHz=" + this.frequencyHz + ", durationMs=" + this.durationMs + ", gapMs=" + this.gapMs + ", gain=" + this.gain + ")";
    }
}
