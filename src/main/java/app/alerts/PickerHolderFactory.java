/*
 * Initializer of MainActivity.pickerRegistry as a Function0: creates the holder for the activity
 * and its pending picker result.
 */
package app.alerts;

import com.zalsaria.kedaimakan.kedaimakan_device.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PickerHolderFactory extends Lambda<Object> implements Function0<Object> {
    public final int kind;
    public final MainActivity activity;

    public PickerHolderFactory(int kind, MainActivity activity) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    // Kind 0 is the only kind, so there is nothing to switch on.
    @Override
    public Object invoke() {
        return new ActivityHolder(activity);
    }
}
