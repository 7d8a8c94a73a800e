/*
 * Replacement for androidx.fragment (not reachable here): what a dialog is shown on. Nothing here
 * lays fragments out, so it holds nothing.
 */
package androidx.fragment.app;

public class FragmentManager {
    FragmentManager() {
    }
}
