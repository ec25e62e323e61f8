/*
 * Stand-in for the Flutter engine's host activity: it creates the engine with the activity, hands
 * it to configureEngine, passes each new intent on to the engine's plugins and detaches them
 * when the activity is destroyed.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public HostEngine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new HostEngine(this);
        configureEngine(engine);
    }

    /**
     * Where the app registers its channels and plugins.
     */
    public void configureEngine(HostEngine engine) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        engine.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        engine.detach();
        super.onDestroy();
    }
}
