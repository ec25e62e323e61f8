/*
 * Stand-in for the Flutter engine's view that draws the app.
 */
package host;

import android.content.Context;
import android.view.View;

public class HostView extends View {
    public HostView(Context context) {
        super(context);
    }
}
