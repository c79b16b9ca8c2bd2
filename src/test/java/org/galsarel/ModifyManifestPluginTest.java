/*
 * Tests for the modify-manifest plugin applied at the project root. One test checks that
 * processDebugManifest rewrites both the aapt-friendly and the plain debug merged manifests. The
 * other runs a build with no processDebugManifest task and checks the failure is written to
 * errors.txt on the desktop under user.home.
 */
package org.galsarel;

import static org.galsarel.GradleBuild.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModifyManifestPluginTest {
    /**
     * Prefix, relative to the project folder, of both manifest paths below.
     */
    static final String MERGED = "FtcRobotController/build/intermediates/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void swapsTheActivitiesInBothMergedManifests() throws Exception {
        File dir = temp.getRoot();
        File[] manifests = {
            new File(dir, MERGED + "aapt_friendly_merged_manifests/debug/aapt/AndroidManifest.xml"),
            new File(dir, MERGED + "merged_manifest/debug/AndroidManifest.xml")
        };
        for (File manifest : manifests) {
            // Two copies of STOCK check that every occurrence is swapped, not only the first.
            write(manifest, STOCK + STOCK);
        }
        write(new File(dir, "build.gradle"), buildscript() + "apply plugin: 'org.galsarel.modify-manifest'\ntask processDebugManifest\n");
        run(dir, "processDebugManifest", true);
        for (File manifest : manifests) {
            assertEquals(SWAPPED + SWAPPED, read(manifest));
        }
    }

    @Test
    public void writesAWiringFailureToTheErrorsFile() throws Exception {
        File dir = temp.getRoot();
        // No processDebugManifest task is declared, so the plugin's lookup of that task fails.
        write(new File(dir, "build.gradle"), buildscript() + "apply plugin: 'org.galsarel.modify-manifest'\n");
        // The errors file goes on this user's desktop
        write(new File(dir, "gradle.properties"), "systemProp.user.home=" + dir.getPath().replace("\\", "/") + "\n");
        // The Desktop folder is created here so the errors file has somewhere to go.
        new File(dir, "Desktop").mkdir();
        // help is still expected to succeed, because the failure is logged to the file rather than
        // failing the build.
        run(dir, "help", true);
        String errors = read(new File(dir, "Desktop/errors.txt"));
        // The file content is the assertion message, so a mismatch shows what was written.
        assertTrue(errors, errors.contains("UnknownTaskException") && errors.contains("processDebugManifest"));
    }
}
