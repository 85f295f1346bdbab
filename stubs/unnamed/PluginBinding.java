// Stand-in for Flutter's engine (no registry serves it): plugin registry and Dart executor.
package unnamed;

import java.util.HashMap;

public final class PluginBinding {
    public final PluginRegistry pluginRegistry = new PluginRegistry();
    public final DartExecutor dartExecutor = new DartExecutor();

    public static final class PluginRegistry {
        public final HashMap<Class<?>, Object> plugins = new HashMap<>();

        public void add(Object plugin) {
            // Stored only, unlike Flutter, which also calls the plugin's onAttachedToEngine.
            plugins.put(plugin.getClass(), plugin);
        }
    }

    public static final class DartExecutor {
        public final Messenger messenger = new Messenger();
    }
}
