// Stand-in for the Flutter host activity (Flutter's engine is served by no registry): it makes the
// engine binding and hands it to setupChannels, as the real activity does once the engine runs.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
    public PluginBinding flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.flutterEngine = new PluginBinding();
        setupChannels(this.flutterEngine);
    }

    public void setupChannels(PluginBinding flutterEngine) {
    }
}
