/*
 * Adds a SystemPlugin to the given engine's plugin registry and records in EngineState that
 * registration has run; the test expects each engine to end with exactly one SystemPlugin.
 */
package unnamed;

import com.oblalor.app.EngineState;

// The generated plugin registration, which only the first engine runs.
public final class FlutterSetup {
    public static void ensureInitialized(PluginBinding flutterEngine) {
        flutterEngine.pluginRegistry.add(new SystemPlugin());
        EngineState.pluginsRegistered = true;
    }
}
