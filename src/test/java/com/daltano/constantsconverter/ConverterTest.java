/*
 * Drives Converter.main with its option flags against Consts.java, which is rewritten in a fresh
 * temporary folder before each test. Each test checks the exact console text and the file written.
 * Without -o, the output lands beside the input as "Consts - converted.java", which converted
 * reads back.
 */
package com.daltano.constantsconverter;

import static com.daltano.constantsconverter.ConsoleRun.CONVERTED;
import static com.daltano.constantsconverter.ConsoleRun.DONE;
import static com.daltano.constantsconverter.ConsoleRun.SOURCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterTest {

    @TempDir
    Path dir;
    Path input;

    @BeforeEach
    void writeInput() throws Exception {
        // writeString returns the path it wrote, so input always points at the fresh Consts.java.
        input = Files.writeString(dir.resolve("Consts.java"), SOURCE);
    }

    private String run(String... args) throws Exception {
        return ConsoleRun.run(Converter::main, args);
    }

    private String converted() throws Exception {
        return Files.readString(dir.resolve("Consts - converted.java"));
    }

    @Test
    void helpListsEveryOption() throws Exception {
        String help = run("-h");
        // Each short and long option pair must appear in the help text exactly as "-x,--long".
        for (String option : new String[]{"-h,--help", "-f,--file", "-o,--output", "-t,--type", "-tp,--typeprimitive"}) {
            assertTrue(help.contains(option), option);
        }
    }

    @Test
    void convertsEveryConstantOfAFileNamedWithoutItsExtension() throws Exception {
        // The input path is given without ".java", yet Consts.java is still found and converted.
        assertEquals(DONE, run("-f", dir.resolve("Consts").toString()));
        assertEquals(CONVERTED, converted());
    }

    @Test
    void convertsIntoAChosenOutput() throws Exception {
        // A bare name goes beside the input and replaces what is there; missing folders are made.
        Files.writeString(dir.resolve("Res.java"), "old");
        // The existing Res.java holding "old" must be fully replaced by the converted text.
        assertEquals(DONE, run("-f", input.toString(), "-o", "Res"));
        assertEquals(CONVERTED, Files.readString(dir.resolve("Res.java")));
        // Neither new nor folder exists beforehand, so the output's parent folders must be
        // created.
        assertEquals(DONE, run("-f", input.toString(), "-o", dir.resolve("new/folder/Res").toString()));
        assertEquals(CONVERTED, Files.readString(dir.resolve("new/folder/Res.java")));
    }

    @Test
    void convertsOnlyTheListedTypes() throws Exception {
        // The expected text is SOURCE with only MAX's declaration and NAME's value changed. NAME
        // is already a String, so only "a=b" becomes "NAME".
        String expected = SOURCE.replace("int MAX = 5", "String MAX = \"MAX\"").replace("\"a=b\"", "\"NAME\"");
        assertEquals(DONE, run("-f", input.toString(), "-t", "int,String"));
        assertEquals(expected, converted());
        // Types given as separate arguments must behave the same as a comma-separated list.
        assertEquals(DONE, run("-f", input.toString(), "-t", "int", "String"));
        assertEquals(expected, converted());
    }

    @Test
    void convertsOnlyPrimitivesAndString() throws Exception {
        // -tp converts the int, String, boolean and long fields but leaves the Date and Map
        // declarations as written.
        assertEquals(DONE, run("-f", input.toString(), "-tp"));
        assertEquals(CONVERTED.replace("String END_TIME = \"END_TIME\"", "Date END_TIME = null")
                .replace("String SIZES = \"SIZES\"", "Map<String, Integer> SIZES = new HashMap<>()"), converted());
    }

    @Test
    void refusesBadInputWithItsMessage() throws Exception {
        // Kept unformatted so it can be passed through String.format, which expands %n at the
        // call.
        String withoutFile = "Enter the Java file with -f option%nNeed help? Enter -h option%n";
        // With no arguments at all, only the help hint is printed.
        assertEquals("Need help? Enter -h option", run().trim());
        assertEquals(String.format(withoutFile), run("-o", "Res"));
        assertEquals("Choose one of -t or -tp option", run("-f", input.toString(), "-t", "int", "-tp").trim());
        // An unknown option is reported after the "Unexpected exception:" prefix rather than as a
        // plain message.
        assertEquals(String.format("Unexpected exception:%nUnrecognized option: -x%n"), run("-x"));
        assertEquals("File not found.", run("-f", dir.resolve("Missing.java").toString()).trim());
        assertEquals("The input file detected as directory.", run("-f", dir.toString()).trim());
        // A 246-character output name must be refused before any writing happens.
        assertEquals("The output path is too long. Pick a shorter path.", run("-f", input.toString(), "-o", "a".repeat(246)).trim());
        // The input written another way: with "./" in it, or relative to the working folder.
        String relative = Path.of("").toAbsolutePath().relativize(input).toString();
        // Both argument sets make the output resolve to the input file itself.
        for (String[] args : new String[][]{{"-f", input.toString(), "-o", dir + "/./Consts"}, {"-f", relative, "-o", "Consts"}}) {
            assertEquals("The output file must has different name.", run(args).trim());
            // After the refusal, the input must still hold the original source.
            assertEquals(SOURCE, Files.readString(input));
        }
    }
}
