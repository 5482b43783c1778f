/*
 * Copies a captured string to the clipboard through a DebugFragment when a debug preference is
 * clicked. first holds the text and second holds the fragment. Kinds 0, 2 and 3 turn a null text
 * into an empty string before copying, while kind 1 passes the text unchanged. Every handled kind
 * returns true so the click is consumed.
 */
package unnamed;

import androidx.preference.Preference;

import easy.radio.scanner.tuner.fmradio.ui.settings.DebugFragment;

public final class DebugPreferenceListener implements Preference.OnPreferenceClickListener {
    /**
     * Text to copy, cast to String on each click.
     */
    public final Object first;
    /**
     * DebugFragment that performs the copy.
     */
    public final Object second;
    public final int kind;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.kind) {
            case 0: {
                DebugFragment fragment = (DebugFragment) this.second;
                String str = (String) this.first;
                // A null text copies as an empty clip instead of being passed on as null.
                DebugFragment.copyToClipboard(fragment, str != null ? str : "");
                return true;
            }
            case 1: {
                // No null substitution here: the captured text goes to copyToClipboard as it is.
                DebugFragment.copyToClipboard((DebugFragment) this.second, (String) this.first);
                return true;
            }
            case 2: {
                DebugFragment fragment = (DebugFragment) this.second;
                String str = (String) this.first;
                DebugFragment.copyToClipboard(fragment, str != null ? str : "");
                return true;
            }
            case 3: {
                DebugFragment fragment = (DebugFragment) this.second;
                String str = (String) this.first;
                DebugFragment.copyToClipboard(fragment, str != null ? str : "");
                return true;
            }
            default:
                // Kinds outside 0 to 3 throw NullPointerException on click.
                throw null;
        }
    }

    /**
     * Order is text then fragment, matching first and second.
     */
    public DebugPreferenceListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
