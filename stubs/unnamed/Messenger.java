// Stand-in for the Dart side (no registry serves it): send delivers a Dart call to the channel's
// handler; the app's calls towards Dart are kept in sent.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public final class Messenger {
    public final HashMap<String, ChannelBridge.Handler> handlers = new HashMap<>();
    public final ArrayList<String> sent = new ArrayList<>();

    public void send(String channel, String method, Object arguments, MethodResult result) {
        ChannelBridge.Handler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }
}
