/*
 * Stand-in for the Flutter engine's message codec. Messages stay in this process, so they pass
 * as they are and the codec only names the encoding a channel was made with.
 */
package bridge;

public interface Codec {
}
