/*
 * Engine stand-in (the game's C++ engine, libFarmscapes.so, is not rebuilt): the log of every
 * call that reached a `native` method of the project. The shadows in this package replace those
 * methods under Robolectric and record each call here as "name(arg, arg, ...)"; the start run and
 * the tests read it.
 */
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineLog {
    private static final List<String> sCalls = new ArrayList<>();

    private EngineLog() {
    }

    public static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
        }
        sCalls.add(sb.append(')').toString());
    }

    /** Every call so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(sCalls);
    }

    public static synchronized void clear() {
        sCalls.clear();
    }
}
