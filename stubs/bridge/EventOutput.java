/*
 * Stand-in for the Flutter engine's event sink: where a stream handler sends its events.
 */
package bridge;

public interface EventOutput {
    void emit(Object event);
}
