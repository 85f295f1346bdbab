package unnamed;

import com.oblalor.app.EngineState;

/** The generated plugin registration, run once for the first engine. */
public final class FlutterSetup {
    public static void ensureInitialized(PluginBinding flutterEngine) {
        flutterEngine.pluginRegistry.add(new SystemPlugin());
        EngineState.pluginsRegistered = true;
    }
}
