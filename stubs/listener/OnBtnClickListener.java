// Stand-in for the update prompt library's button listener: hears a prompt button.
package listener;

public interface OnBtnClickListener {
    /** Returns true when the click is fully handled, so the prompt does nothing more. */
    boolean onClick();
}
