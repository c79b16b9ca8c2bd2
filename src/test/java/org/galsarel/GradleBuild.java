/*
 * Helpers for the plugin tests. buildscript turns the plugin-under-test metadata into a classpath
 * block that tests put before their build scripts. write and read move UTF-8 text in and out of
 * the project folder. run then starts Gradle and checks its exit code against the expected result.
 */
package org.galsarel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

// Runs `gradle --no-daemon` as a child process on a small build in a temporary folder.
class GradleBuild {
    /**
     * Exact manifest text before the swap; tests compare whole files, so the trailing <other/>
     * line checks that unrelated lines survive unchanged.
     */
    static final String STOCK = "<activity android:name=\"org.firstinspires.ftc.robotcontroller.internal.PermissionValidatorWrapper\"/>\n"
            + "<activity android:name=\"org.firstinspires.ftc.robotcontroller.internal.FtcRobotControllerActivity\"/>\n<other/>\n";
    /**
     * Exact text expected after the swap, line for line against STOCK.
     */
    static final String SWAPPED = "<activity android:name=\"org.rustlib.core.MainActivity\"/>\n"
            + "<activity android:name=\"org.rustlib.core.RobotControllerActivity\"/>\n<other/>\n";

    // A buildscript block that puts the plugins under test on the classpath
    static String buildscript() throws IOException {
        Properties metadata = new Properties();
        // A missing resource gives a null stream, and load then throws, so the test fails before
        // Gradle runs.
        try (InputStream in = GradleBuild.class.getResourceAsStream("/plugin-under-test-metadata.properties")) {
            metadata.load(in);
        }
        String files = "";
        for (String path : metadata.getProperty("implementation-classpath").split(File.pathSeparator)) {
            // Backslashes become forward slashes so Windows paths are not read as escapes inside
            // Groovy quotes; each entry gets a leading comma.
            files += ", '" + path.replace("\\", "/") + "'";
        }
        // substring(2) drops the first ", ", e.g. ", 'a', 'b'" becomes "'a', 'b'".
        return "buildscript { dependencies { classpath files(" + files.substring(2) + ") } }\n";
    }

    static void write(File file, String text) throws IOException {
        // Creates missing parent folders, such as the deep merged-manifest paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // Runs the task in dir, checks whether the build succeeded and returns its output
    static String run(File dir, String task, boolean succeeds) throws Exception {
        File log = new File(dir, "gradle.log");
        // Merging stderr into the log keeps Gradle's error messages in the returned output.
        Process gradle = new ProcessBuilder("gradle", "--no-daemon", task)
                .directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        int exit = gradle.waitFor();
        String output = read(log);
        // The whole log is the assertion message, so a wrong exit status shows what Gradle
        // printed.
        assertEquals(output, succeeds, exit == 0);
        return output;
    }
}
