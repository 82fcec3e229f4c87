package osp;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/**
 * Runs osp.OSP in a child JVM, as a user does, in a directory of its own, and keeps
 * what it printed and the log file it wrote.
 */
public class OspRun {
    public final Path dir;
    public int exitCode;
    public String out = "";
    public String log = "";

    public OspRun() throws IOException {
        // Each run gets its own directory, so OSP.log from one run is never read by another.
        dir = Files.createTempDirectory("osprun");
    }

    /** Writes Misc/params.osp to dir/params.osp with the given "Section.Key" values replaced. */
    public Path params(String... overrides) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("Misc/params.osp"));
        String section = "";
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            // A header line "[General]" sets section to "General".
            if (l.startsWith("["))
                section = l.substring(1, l.length() - 1);
            for (String o : overrides) {
                String[] kv = o.split(" ", 2);
                // The key is the line's first word. "General.SimulationLength 10000" turns
                // "SimulationLength 50000" under [General] into "SimulationLength 10000". An
                // override whose key is not in the file changes nothing.
                if (kv[0].equals(section + "." + l.split(" ")[0]))
                    lines.set(i, l.split(" ")[0] + " " + kv[1]);
            }
        }
        Path p = dir.resolve("params.osp");
        Files.write(p, lines);
        return p;
    }

    /** Runs osp.OSP with the arguments, feeding it the input, and reads the log file if any. */
    public OspRun run(String input, String... args) throws Exception {
        // The child uses the same Java and class path as the test.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "osp.OSP"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile())
            .redirectErrorStream(true).start();
        // Closing stdin after the input lets the child see its end.
        try (Writer w = new OutputStreamWriter(p.getOutputStream())) {
            w.write(input);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is drained on its own thread so that a full pipe cannot stall the child before
        // waitFor() returns.
        Thread reader = new Thread(() -> {
            try { p.getInputStream().transferTo(buf); } catch (IOException e) { }
        });
        reader.start();
        // A run still going after 120 s is killed, and the test fails.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("osp.OSP did not end in 120 s");
        }
        // The reader finishes only after the child exits, so buf is complete here.
        reader.join();
        exitCode = p.exitValue();
        out = buf.toString(StandardCharsets.UTF_8);
        Path logFile = dir.resolve("OSP.log");
        // With no log file, log stays "".
        if (Files.exists(logFile))
            log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
        return this;
    }

    /** A -noGUI run on Misc/params.osp with the given overrides. */
    public static OspRun noGUI(String... overrides) throws Exception {
        OspRun r = new OspRun();
        return r.run("", "-noGUI", "-paramFile", r.params(overrides).toString());
    }

    /**
     * Runs -noGUI with each deliberate fault {name, record} switched on through -test: the run
     * must end with an error, and its log must hold the record of the check that caught it.
     */
    public static void assertFaultsCaught(String[][] cases, String... overrides) throws Exception {
        for (String[] c : cases) {
            OspRun r = new OspRun();
            r.run(c[0] + "\n", "-noGUI", "-test", "-paramFile", r.params(overrides).toString());
            // "] name:" is how the log records which fault was switched on.
            assertTrue(c[0], r.log.contains("] " + c[0] + ":"));
            assertTrue(c[0], r.out.contains("Simulation ended with an error."));
            assertTrue(c[0], r.log.contains(c[1]));
        }
    }

    /** Whether the regular expression is found in the text. */
    public static boolean has(String text, String regex) {
        return java.util.regex.Pattern.compile(regex).matcher(text).find();
    }
}
