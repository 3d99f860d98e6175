package com.calmerel.sucailib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the stand-in servers (stubs/, com.calmerel.stubserver.StubServers) as their own program while
 * a test class runs. Their own JVM keeps their TLS apart from the security providers Robolectric
 * installs in the test's JVM.
 */
public final class StandInServers {
    private static Process process;

    /** Starts them; while another run on this machine holds their ports, waits for it (10 min at most). */
    public static synchronized void start() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 600_000;
        String failure;
        while ((failure = tryStart()) != null) {
            if (!failure.contains("BindException") || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in servers did not start:\n" + failure);
            }
            Thread.sleep(2000);
        }
    }

    /** Null once they listen, else what they printed. */
    private static String tryStart() throws IOException {
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.calmerel.stubserver.StubServers", System.getProperty("stubserver.dir", "stubs"))
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        for (String line; (line = out.readLine()) != null; seen.append(line).append('\n')) {
            if (line.startsWith("stand-in servers")) {
                Thread drain = new Thread(() -> {
                    try {
                        while (out.readLine() != null) { }
                    } catch (IOException ignored) { }
                });
                drain.setDaemon(true);
                drain.start();
                Runtime.getRuntime().addShutdownHook(new Thread(StandInServers::stop));
                return null;
            }
        }
        stop();
        return seen.toString();
    }

    public static synchronized void stop() {
        if (process == null) return;
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process = null;
    }
}
