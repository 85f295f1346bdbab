// Stand-in for the error half of Flutter's MethodChannel.Result (served by no registry).
package unnamed;

public interface PendingResult {
    void error(String code, String message, Object details);
}
