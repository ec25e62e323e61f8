/*
 * Static wrappers around newer platform calls for resolve-info flags, ImageReader builder setup,
 * fence waiting, handwriting and back navigation. Each fixes its arguments, so callers choose the
 * behaviour by picking the method.
 */
package app.compat;

import android.content.pm.PackageManager;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class PlatformCompat {
    public static PackageManager.ResolveInfoFlags queryAllResolveFlags() {
        // Zero means no extra resolve flags are requested.
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(34);
    }

    public static void setUsageFlags(ImageReader.Builder builder) {
        builder.setUsage(256L);
    }

    /**
     * The image count caps how many images can be acquired from the reader at once; the five and
     * four variants differ only in that cap.
     */
    public static void setMaxImagesFive(ImageReader.Builder builder) {
        builder.setMaxImages(5);
    }

    public static void setMaxImagesFour(ImageReader.Builder builder) {
        builder.setMaxImages(4);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void awaitFenceForever(SyncFence fence) {
        // Blocks the calling thread with no timeout until the fence signals.
        fence.awaitForever();
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    // Intentionally empty.
    public static void noOp() {}

    public static void registerBackCallback(
        OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
