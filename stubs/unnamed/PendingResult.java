// Stand-in for the error half of Flutter's MethodChannel.Result (no registry serves it).
package unnamed;

public interface PendingResult {
    void error(String code, String message, Object details);
}
