// Stand-in for Flutter's MethodChannel (no registry serves it).
package unnamed;

public final class ChannelBridge {
    public final Messenger messenger;
    public final String name;

    public ChannelBridge(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(Handler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /**
     * Unlike Flutter, the arguments are dropped and the callback is never answered.
     */
    public void invoke(String method, Object arguments, MethodResult callback) {
        messenger.sent.add(name + " " + method);
    }

    public interface Handler {
        void onMethodCall(MethodCall call, MethodResult result);
    }
}
