/*
 * A Gradle plugin that, once the task graph is ready, hooks the debug manifest-processing tasks so
 * that, after each runs, the FtcRobotController module's merged debug manifest is read, two
 * activity class names in it are replaced, and the file is written back. The manifest path is
 * resolved from the parent of the applying project's directory.
 */
package org.galsarel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;

public class ModifyFtcAppManifest implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        // Only tasks scheduled in this build are in the graph, so unscheduled manifest tasks get
        // no action.
        project.getGradle().getTaskGraph().whenReady(taskGraph -> {
            List<Task> tasks = taskGraph.getAllTasks();
            if (!tasks.isEmpty()) {
                for (Task projectTask : tasks) {
                    if (projectTask.getName().equals("processDebugManifest") || projectTask.getName().equals("processDebugAndroidTestManifest")) {
                        // The action runs after the task's own actions.
                        projectTask.doLast(task -> {
                            // The path is fixed to the debug variant, even when the triggering
                            // task is the androidTest one.
                            File manifestFile = new File(project.getProjectDir().getParent() + "/FtcRobotController/build/intermediates/merged_manifest/debug/AndroidManifest.xml");

                            try {
                                if (!manifestFile.exists()) {
                                    throw new IOException("Manifest file not found: " + manifestFile.getAbsolutePath());
                                }
                                // The file is decoded and re-encoded as UTF-8, the manifest's
                                // charset.
                                String manifestContent = new String(Files.readAllBytes(manifestFile.toPath()), StandardCharsets.UTF_8);

                                // Swap the stock FTC activities in the merged manifest for the rustlib ones
                                manifestContent = manifestContent.replace("org.firstinspires.ftc.robotcontroller.internal.PermissionValidatorWrapper","org.rustlib.core.MainActivity");
                                // Every occurrence is replaced, and running it again changes
                                // nothing once the old names are gone.
                                manifestContent = manifestContent.replace("org.firstinspires.ftc.robotcontroller.internal.FtcRobotControllerActivity","org.rustlib.core.RobotControllerActivity");

                                Files.write(manifestFile.toPath(), manifestContent.getBytes(StandardCharsets.UTF_8));
                            } catch (IOException e) {
                                // The lambda cannot throw a checked exception, so the IOException
                                // is wrapped, which fails the task.
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
            }
        });
    }
}
