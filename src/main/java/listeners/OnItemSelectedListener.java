package listeners;

/**
 * The text of the entry picked in a list or card: a service phone number to dial, or the chosen
 * option of a dialog.
 */
public interface OnItemSelectedListener {
    void onItemSelected(String value);
}
