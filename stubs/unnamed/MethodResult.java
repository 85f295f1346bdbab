// Stand-in for Flutter's MethodChannel.Result (no registry serves it).
package unnamed;

public interface MethodResult extends PendingResult {
    void success(Object value);

    void notImplemented();
}
