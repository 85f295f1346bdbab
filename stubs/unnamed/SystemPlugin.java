// Stand-in for an outside Flutter plugin that the app registers (served by no registry); nothing
// of it is called.
package unnamed;

public final class SystemPlugin {
}
