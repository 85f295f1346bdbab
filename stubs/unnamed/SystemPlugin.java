// Stand-in for an outside Flutter plugin (no registry serves it); nothing of it is called.
package unnamed;

public final class SystemPlugin {
}
