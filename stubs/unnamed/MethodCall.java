// Stand-in for Flutter's MethodCall (served by no registry): a method name and its arguments.
package unnamed;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return this.arguments == null ? null : (T) ((Map<String, Object>) this.arguments).get(key);
    }
}
