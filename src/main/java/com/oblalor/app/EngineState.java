/*
 * Holds a process-wide flag that FlutterSetup.ensureInitialized sets to true after it adds its
 * plugin.
 */
package com.oblalor.app;

public final class EngineState {
    public static boolean pluginsRegistered;
}
