/*
 * Surefire listener: installs the Android key store stand-in before any test runs, as a phone has
 * it before the app starts.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class AndroidKeyStoreInstaller extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        AndroidKeyStore.install();
    }
}
