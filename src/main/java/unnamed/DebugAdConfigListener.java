/*
 * Handles clicks on two debug preferences of a DebugFragment. Kind 0 opens the edit dialog for the
 * ad_config key, and kind 1 for iad_config. Each passes the preference and String value captured
 * at construction, and both return true so the click counts as handled.
 */
package unnamed;

import androidx.preference.Preference;

import easy.radio.scanner.tuner.fmradio.ui.settings.DebugFragment;

public final class DebugAdConfigListener implements Preference.OnPreferenceClickListener {
    public final Object owner;
    public final Object preference;
    public final Object value;
    public final int kind;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.kind) {
            case 0: {
                // Edits the captured preference field, not the preference argument passed to this
                // click method.
                DebugFragment.showEditPreferenceDialog((DebugFragment) this.owner, (Preference) this.preference, "ad_config", (String) this.value);
                return true;
            }
            case 1: {
                DebugFragment.showEditPreferenceDialog((DebugFragment) this.owner, (Preference) this.preference, "iad_config", (String) this.value);
                return true;
            }
            default:
                // Kinds other than 0 and 1 throw NullPointerException when clicked.
                throw null;
        }
    }

    /**
     * Parameters come in the order kind, preference, value, owner; value must be a String or null.
     */
    public DebugAdConfigListener(int kind, Object preference, Object value, Object owner) {
        this.kind = kind;
        this.preference = preference;
        this.value = value;
        this.owner = owner;
    }
}
