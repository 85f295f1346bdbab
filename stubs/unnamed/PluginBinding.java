// Stand-in for the Flutter engine (served by no registry): its plugin registry and the Dart
// executor whose messenger carries the channels.
package unnamed;

import java.util.HashMap;

public final class PluginBinding {
    public final PluginRegistry pluginRegistry = new PluginRegistry();
    public final DartExecutor dartExecutor = new DartExecutor();

    public static final class PluginRegistry {
        public final HashMap<Class<?>, Object> plugins = new HashMap<>();

        public void add(Object plugin) {
            this.plugins.put(plugin.getClass(), plugin);
        }
    }

    public static final class DartExecutor {
        public final Messenger messenger = new Messenger();
    }
}
