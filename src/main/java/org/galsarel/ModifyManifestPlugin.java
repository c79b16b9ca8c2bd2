/*
 * Once the project is evaluated, this Gradle plugin adds an action to the end of
 * processDebugManifest. The action rewrites two merged debug AndroidManifest.xml files under the
 * root project's FtcRobotController build directory, swapping two robot controller activity class
 * names for rustlib ones. Errors while registering the action go to a desktop file instead of
 * failing the build, while errors during the rewrite fail the task.
 */
package org.galsarel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;

public class ModifyManifestPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        // If the task lookup by name throws, the outer catch below handles it.
        project.afterEvaluate(evaluatedProject -> {
            try {
                TaskContainer tasks = project.getTasks();
                File[] manifestFiles = new File[] {
                    new File(project.getRootDir(), "FtcRobotController/build/intermediates/aapt_friendly_merged_manifests/debug/aapt/AndroidManifest.xml"),
                    new File(project.getRootDir(), "FtcRobotController/build/intermediates/merged_manifest/debug/AndroidManifest.xml")
                };

                // Point the merged manifests at the rustlib activities instead of the stock ones
                tasks.getByName("processDebugManifest").doLast(task -> {
                    try {
                        for (File file : manifestFiles) {
                            // Both the read and the later write use the platform default charset.
                            String manifestContent = new String(Files.readAllBytes(file.toPath()));
                            // This replaces every occurrence, and running it again changes nothing
                            // once the old names are gone.
                            manifestContent = manifestContent.replace(
                                    "org.firstinspires.ftc.robotcontroller.internal.PermissionValidatorWrapper",
                                    "org.rustlib.core.MainActivity");

                            manifestContent = manifestContent.replace(
                                    "org.firstinspires.ftc.robotcontroller.internal.FtcRobotControllerActivity",
                                    "org.rustlib.core.RobotControllerActivity"
                            );

                            Files.write(file.toPath(), manifestContent.getBytes());
                        }
                    } catch (IOException e) {
                        // A missing manifest file ends up here and fails the task.
                        throw new RuntimeException(e);
                    }

                });
            } catch (Exception e) {

                // Only the exception's toString is saved, and each write overwrites the file.
                File errorFile = new File(System.getProperty("user.home"), "Desktop/errors.txt");
                try {
                    Files.write(errorFile.toPath(), e.toString().getBytes());
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        });
    }
}
