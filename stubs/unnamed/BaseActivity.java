// Stand-in for Flutter's host activity (no registry serves it): it hands a new engine to setupChannels.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public PluginBinding flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new PluginBinding();
        setupChannels(flutterEngine);
    }

    public void setupChannels(PluginBinding flutterEngine) {
    }
}
