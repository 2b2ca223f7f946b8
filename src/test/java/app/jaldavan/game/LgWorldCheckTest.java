/*
 * Checks LgWorldCheck against Robolectric's package manager: with no package installed neither
 * check passes, one version below LG_MIN_VERSION counts as present but not recent enough, and
 * exactly LG_MIN_VERSION passes, so the bound is inclusive.
 */
package app.jaldavan.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LgWorldCheckTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This registers a package under LG_WORLD_PACKAGE with the given version code; the second call
     * is expected to leave the newer version visible to the check.
     */
    private void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = LgWorldCheck.LG_WORLD_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void findsTheAppAndChecksItsVersion() {
        assertFalse(LgWorldCheck.hasLgWorldApp(context));
        assertFalse(LgWorldCheck.isLgWorldVersionOk(context));

        install(LgWorldCheck.LG_MIN_VERSION - 1);
        assertTrue(LgWorldCheck.hasLgWorldApp(context));
        assertFalse(LgWorldCheck.isLgWorldVersionOk(context));

        install(LgWorldCheck.LG_MIN_VERSION);
        assertTrue(LgWorldCheck.isLgWorldVersionOk(context));
    }
}
