// Stand-in for the update prompt library's listener types, kept under the names the app uses:
// b.d follows the APK download, b.b_2 hears a prompt button.
package update;

public class b {

    public interface d {
        /** The download started. */
        void a();

        /** progress is the percent downloaded, 0 to 100. */
        void a(int progress);

        /** The download failed. */
        void a(Throwable throwable);

        /** The download finished. */
        void b();
    }

    public interface b_2 {
        /** Returns true when the click is fully handled, so the prompt does nothing more. */
        boolean onClick();
    }
}
