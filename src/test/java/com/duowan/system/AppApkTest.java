/*
 * Checks the AppInfo, ApkInfo, ApkOperation and AppOperation helpers against Robolectric's shadow
 * package manager. The tests fill that manager with fake installed packages and archive entries
 * built by game(). Installed-package queries are compared field by field with the built
 * PackageInfo, and every query for an absent package must give a failure value instead of
 * throwing. The APK signature check works on real files: the test writes a one-entry zip, signs a
 * copy with a key from a local PKCS12 store and expects only the signed copy to yield a
 * certificate. The intent tests read what each helper started from the shadow application or
 * activity.
 */
package com.duowan.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import com.duowan.system.appapk.ApkInfo;
import com.duowan.system.appapk.ApkOperation;
import com.duowan.system.appapk.AppInfo;
import com.duowan.system.appapk.AppOperation;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import jdk.security.jarsigner.JarSigner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppApkTest {
    private static final String PKG = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(app.getPackageManager());

    /**
     * Builds the one fake package every test uses, with fixed version and times and a single
     * signature. The signature's chars string is what getAppSignature must return. The path goes
     * into both sourceDir and publicSourceDir, so the results do not depend on which field a
     * helper reads.
     */
    private PackageInfo game(String path) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionCode = 7;
        pi.versionName = "1.2";
        pi.firstInstallTime = 1000L;
        pi.lastUpdateTime = 2000L;
        pi.signatures = new Signature[] { new Signature("0a0b") };
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = path;
        pi.applicationInfo.nonLocalizedLabel = "Game";
        return pi;
    }

    @Test
    public void installedAppInfo() throws Exception {
        File apk = new File(app.getFilesDir(), "base.apk");
        FileOutputStream out = new FileOutputStream(apk);
        // 1234 zero bytes give the file a known length, which getAppFileSize must report for the
        // installed package.
        out.write(new byte[1234]);
        out.close();
        pm.installPackage(game(apk.getPath()));
        ColorDrawable icon = new ColorDrawable();
        // The icon is registered per package and later compared by identity, so getAppLauncherIcon
        // must hand back this very object.
        pm.setApplicationIcon(PKG, icon);

        assertTrue(AppInfo.isAppInstalled(app, PKG));
        assertEquals("0a0b", AppInfo.getAppSignature(app, PKG));
        assertEquals(7, AppInfo.getAppVersionCode(app, PKG));
        assertEquals("1.2", AppInfo.getAppVersionName(app, PKG));
        assertEquals("Game", AppInfo.getAppName(app, PKG));
        assertEquals(1234, AppInfo.getAppFileSize(app, PKG));
        assertEquals(apk.getPath(), AppInfo.getAppFileLocation(app, PKG));
        assertEquals(1000L, AppInfo.getAppInstallTime(app, PKG));
        assertEquals(2000L, AppInfo.getAppLastUpdateTime(app, PKG));
        assertSame(icon, AppInfo.getAppLauncherIcon(app, PKG));
        assertEquals(PKG, AppInfo.getFullPackageInfo(app, PKG).packageName);
        assertEquals(PKG, AppInfo.getFullApplicationInfo(app, PKG).packageName);
    }

    @Test
    public void missingAppGivesFailureValues() {
        String none = "com.example.none";
        // Each helper has its own failure value for an absent package: null for objects, -1 for
        // numbers and the empty string for text.
        assertFalse(AppInfo.isAppInstalled(app, none));
        assertNull(AppInfo.getAppSignature(app, none));
        assertEquals(-1, AppInfo.getAppVersionCode(app, none));
        assertEquals("", AppInfo.getAppVersionName(app, none));
        assertEquals("", AppInfo.getAppName(app, none));
        assertEquals(-1, AppInfo.getAppFileSize(app, none));
        assertEquals(-1L, AppInfo.getAppInstallTime(app, none));
        assertNull(AppInfo.getAppLauncherIcon(app, none));
    }

    @Test
    public void apkFileInfo() throws Exception {
        String path = "/sdcard/game.apk";
        // Registers parsed archive info for this path without creating any file. The parse-based
        // helpers therefore succeed, while the file-based signature read further down returns
        // null.
        pm.setPackageArchiveInfo(path, game(path));
        assertEquals(PKG, ApkInfo.getApkPackageName(app, path));
        assertEquals(7, ApkInfo.getApkCodeVersion(app, path));
        assertEquals("1.2", ApkInfo.getApkVersionName(app, path));
        assertTrue(ApkInfo.isApkFormatLegal(app, path));
        assertEquals(PKG, ApkInfo.getFullPackageInfo(app, path).packageName);
        // the signature is the certificate that signs the file (signed here with the stub servers' key)
        File plain = new File(app.getCacheDir(), "plain.apk"), signed = new File(app.getCacheDir(), "signed.apk");
        // The unsigned archive: one manifest entry and no signature files under META-INF.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain));
        zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        zip.write(new byte[100]);
        zip.close();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("stubs/stubs.p12"), "changeit".toCharArray());
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) ks.getEntry("stubs", new KeyStore.PasswordProtection("changeit".toCharArray()));
        try (ZipFile in = new ZipFile(plain); FileOutputStream out = new FileOutputStream(signed)) {
            // JarSigner writes a signed copy of plain into signed, adding the signature entries.
            // plain itself stays unsigned.
            new JarSigner.Builder(key).build().sign(in, out);
        }
        // The expected value is the signer's certificate in DER form, wrapped in a Signature and
        // rendered as its hex chars string. The check at the third path below, which has archive
        // info but no file, must give null, so getApkSignature has to read the certificate from
        // the file itself.
        assertEquals(new Signature(key.getCertificate().getEncoded()).toCharsString(), ApkInfo.getApkSignature(signed.getPath()));
        assertNull(ApkInfo.getApkSignature(plain.getPath()));
        assertNull(ApkInfo.getApkSignature(path));

        // No archive info is registered for bad.apk, so it reads as illegal and its numeric and
        // text queries fall back to -1 and null.
        assertFalse(ApkInfo.isApkFormatLegal(app, "/sdcard/bad.apk"));
        assertEquals(-1, ApkInfo.getApkCodeVersion(app, "/sdcard/bad.apk"));
        assertNull(ApkInfo.getApkPackageName(app, "/sdcard/bad.apk"));
    }

    @Test
    public void installUninstallAndLaunchIntents() {
        File apk = new File(app.getCacheDir(), "dl/game.apk");
        // The file need not exist, since only the intent built for it is checked.
        ApkOperation.installAPK(app, apk);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(apk), i.getData());
        assertEquals("application/vnd.android.package-archive", i.getType());
        // Tested by mask so that other flags may be present too. NEW_TASK is needed because the
        // start comes from an application context, not an activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uninstall is started from an activity, so its intent is read from that activity's shadow
        // rather than the application's.
        AppOperation.uninstallApp(activity, PKG);
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        assertEquals("package:" + PKG, i.getDataString());

        AppOperation.runApp(app, PKG); // not installed: nothing to launch
        assertNull(shadowOf(app).getNextStartedActivity());
        pm.installPackage(game("/data/app/game.apk"));
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        // The activity has to be registered before an intent filter can be attached to it.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // With the package installed and an activity carrying a MAIN/LAUNCHER filter, runApp must
        // resolve and start that exact component.
        AppOperation.runApp(app, PKG);
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
