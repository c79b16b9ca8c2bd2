/*
 * Tests for the modify-ftc-app-manifest plugin applied in a TeamCode subproject. They check that
 * it edits the debug merged manifest under the sibling FtcRobotController build folder only when
 * processDebugManifest runs, and that the build fails when that file is absent.
 */
package org.galsarel;

import static org.galsarel.GradleBuild.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModifyFtcAppManifestTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    File dir;
    File manifest;

    @Before
    public void teamCodeBuild() throws Exception {
        // JUnit makes a new temporary folder for each test, so the tests share no files.
        dir = temp.getRoot();
        manifest = new File(dir, "FtcRobotController/build/intermediates/merged_manifest/debug/AndroidManifest.xml");
        write(new File(dir, "settings.gradle"), "include 'TeamCode'\n");
        // Empty processDebugManifest and processReleaseManifest tasks give the plugin tasks to
        // attach to.
        write(new File(dir, "TeamCode/build.gradle"), buildscript()
                + "apply plugin: 'org.galsarel.modify-ftc-app-manifest'\ntask processDebugManifest\ntask processReleaseManifest\n");
    }

    @Test
    public void swapsTheActivitiesOnlyWhenProcessDebugManifestRuns() throws Exception {
        write(manifest, STOCK);
        // The release task runs first and must leave the file byte-for-byte unchanged.
        run(dir, "processReleaseManifest", true);
        assertEquals(STOCK, read(manifest));
        run(dir, "processDebugManifest", true);
        assertEquals(SWAPPED, read(manifest));
    }

    @Test
    public void failsTheBuildWithoutTheMergedManifest() throws Exception {
        // No manifest is written in this test, so the debug task is expected to fail.
        String output = run(dir, "processDebugManifest", false);
        assertTrue(output, output.contains("Manifest file not found"));
    }
}
