package dialog;

/**
 * The entry picked in a sort dialog, by its index in the dialog's choices.
 */
public interface SortSelectListener {
    void onSortSelected(int which);
}
