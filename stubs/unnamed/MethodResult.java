// Stand-in for Flutter's MethodChannel.Result (served by no registry): Dart hands it in with a call.
package unnamed;

public interface MethodResult extends PendingResult {
    void success(Object value);

    void notImplemented();
}
