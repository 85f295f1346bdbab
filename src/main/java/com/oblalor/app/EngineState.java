package com.oblalor.app;

/** Engine-wide state that outlives an activity, so a later engine skips the generated setup. */
public final class EngineState {
    public static boolean pluginsRegistered;
}
