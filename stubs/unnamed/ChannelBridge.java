// Stand-in for Flutter's MethodChannel (served by no registry): one named channel on a messenger.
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
            this.messenger.handlers.remove(this.name);
        } else {
            this.messenger.handlers.put(this.name, handler);
        }
    }

    // The Dart side of the stand-in answers nothing, so the callback is never called.
    public void invoke(String method, Object arguments, MethodResult callback) {
        this.messenger.sent.add(this.name + " " + method);
    }

    public interface Handler {
        void onMethodCall(MethodCall call, MethodResult result);
    }
}
