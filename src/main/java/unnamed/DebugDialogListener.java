/*
 * One listener class serves two dialog buttons, chosen by kind, and the meaning of first and
 * second depends on that kind. Both branches update the override stored through UserPrefs, refresh
 * the preference's summary and dismiss the dialog. The which argument is ignored, so only kind
 * decides what a click does.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.preference.Preference;

import app.prefs.UserPrefs;

/**
 * The buttons of DebugFragment's ad-unit edit dialog. Kind 0 (OK) stores the EditText's text under
 * the key as the override and shows it; kind 1 (RESET) removes the override and shows the original
 * text again.
 */
public final class DebugDialogListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final Object preference;
    public final Object first;
    public final Object second;
    public final int kind;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String key = (String) this.second;
                // The text is trimmed, so "  abc " is stored as "abc" and a text of spaces alone
                // counts as empty.
                String value = ((EditText) this.first).getText().toString().trim();
                // An empty text removes the override, like RESET.
                UserPrefs.INSTANCE.putString(key, value.isEmpty() ? null : value);
                ((Preference) this.preference).setSummary(value);
                dialog.dismiss();
                return;
            }
            case 1: {
                // Here first holds the key and second the text shown again as the summary.
                UserPrefs.INSTANCE.putString((String) this.first, null);
                ((Preference) this.preference).setSummary((String) this.second);
                dialog.dismiss();
                return;
            }
            default:
                throw null;
        }
    }

    /** OK: (fragment, preference, editText, key); RESET: (fragment, preference, key, text). */
    public DebugDialogListener(int kind, Object owner, Object preference, Object first, Object second) {
        this.kind = kind;
        this.owner = owner;
        this.preference = preference;
        this.first = first;
        this.second = second;
    }
}
