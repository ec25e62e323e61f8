/*
 * Marks a caught failure in place of a value; callers test for it with instanceof and can read
 * the exception that was caught.
 */
package core;

public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
