/*
 * Checks that CliParser turns long and short options into CliOptions, and that bad argument lists
 * raise a ParserException whose message starts with the expected text.
 */
package com.huawei.hwclouds.scs.sql.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.hwclouds.scs.sql.util.ParserException;
import com.huawei.hwclouds.scs.sql.util.SqlDialect;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The arguments DWSMain accepts and the messages of the ones it rejects.
 */
class CliParserTest {

    @Test
    void readsLongAndShortOptionsAndCanonicalInput(@TempDir Path tmp) throws ParserException, IOException {
        // The folder must exist so that "x/.." can be resolved, which makes the canonical input
        // folder the temp directory itself.
        Files.createDirectory(tmp.resolve("x"));
        CliOptions options = new CliParser().parser(new String[] {"--source-db", "MySQL", "-I",
            tmp.resolve("x/..").toString(), "--output-folder", "out"});
        // "MySQL" maps to SqlDialect.MYSQL, so dialect names are matched regardless of case.
        assertEquals(SqlDialect.MYSQL, options.getSourceDialect());
        assertEquals(tmp.toFile().getCanonicalPath(), options.getInputFolder());
        assertEquals("out", options.getOutputFolder());
        // An empty argument list yields null rather than an exception.
        assertNull(new CliParser().parser(new String[0]));
    }

    /**
     * Each row holds the arguments and the start of the expected message, split on '|'.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "-S mysql -I <tmp>/missing -O out | Input folder does not exist",
        "-S oracle -I <tmp> -O out | Unknown source database oracle",
        "-S mysql -I <tmp> -X out | Unknown option -X",
        "-S mysql -I <tmp> -O | Missing value of option -O",
        "-S mysql -I <tmp> | The options -S, -I and -O are required"})
    void rejectsBadArguments(String args, String message, @TempDir Path tmp) {
        String[] argv = args.replace("<tmp>", tmp.toString()).split(" ");
        ParserException e = assertThrows(ParserException.class, () -> new CliParser().parser(argv));
        // Only the start of the message is compared, and the actual message is reported if the
        // check fails.
        assertTrue(e.getMessage().startsWith(message), e.getMessage());
    }
}
