/*
 * Runs DWSMain.main end to end with -S mysql, an -I input folder and an -O output folder, then
 * compares each output file with its expected copy under src/test/resources/dws. Output always
 * goes to a JUnit temporary folder. FAILED_FILES is a static counter shared across runs, so the
 * test reads it before the run and checks the increase rather than an absolute value.
 */
package com.huawei.hwclouds.scs.dws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MySQL-to-DWS job through DWSMain.main on small script folders.
 */
class DWSMainTest {
    /**
     * A relative path, so the tests must run with the module folder as the working directory.
     */
    private static final File RESOURCES = new File("src/test/resources/dws");

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static void run(Path in, Path out) throws IOException {
        DWSMain.main(new String[] {"-S", "mysql", "-I", in.toString(), "-O", out.toString()});
    }

    @Test
    void convertsFolderAndCopiesFileWithSyntaxError(@TempDir Path tmp) throws IOException {
        Path in = tmp.resolve("in");
        Path out = tmp.resolve("out");
        FileUtils.copyDirectory(new File(RESOURCES, "in"), in.toFile());
        int failedBefore = DWSMain.FAILED_FILES.get();

        run(in, out);

        // Subfolders of the input are mirrored in the output.
        assertEquals(read(RESOURCES.toPath().resolve("expected/shop_dump.sql")), read(out.resolve("shop_dump.sql")));
        assertEquals(read(RESOURCES.toPath().resolve("expected/sub/changes.sql")), read(out.resolve("sub/changes.sql")));
        // A file that fails to convert is copied unchanged to its mirrored place and counted once
        // in FAILED_FILES.
        assertEquals(read(in.resolve("sub/broken.sql")), read(out.resolve("sub/broken.sql")));
        assertEquals(failedBefore + 1, DWSMain.FAILED_FILES.get());
    }

    @Test
    void convertsIndexAlterAndUpdate(@TempDir Path tmp) throws IOException {
        Path out = tmp.resolve("out");
        run(RESOURCES.toPath().resolve("in-index-alter-update"), out);
        assertEquals(read(RESOURCES.toPath().resolve("expected-index-alter-update/changes.sql")), read(out.resolve("changes.sql")));
    }

    @Test
    void missingInputFolderOrNoArgumentsConvertNothing(@TempDir Path tmp) throws IOException {
        Path out = tmp.resolve("out");
        // A missing input folder and an empty argument array both return without throwing and
        // without creating the output folder.
        run(tmp.resolve("missing"), out);
        DWSMain.main(new String[0]);
        assertFalse(Files.exists(out));
    }
}
