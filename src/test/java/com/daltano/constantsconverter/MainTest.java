/*
 * Tests Main, which takes positional arguments: the input path, an optional output name, then
 * "-DataType" followed by the types to convert. Most tests run main in-process through ConsoleRun.
 * One test starts a separate JVM instead, so its working folder can be the temporary folder, which
 * cannot be changed for the running test JVM.
 */
package com.daltano.constantsconverter;

import static com.daltano.constantsconverter.ConsoleRun.CONVERTED;
import static com.daltano.constantsconverter.ConsoleRun.DONE;
import static com.daltano.constantsconverter.ConsoleRun.SOURCE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
    @TempDir
    Path dir;
    Path input;

    @BeforeEach
    void writeInput() throws Exception
    {
        input = Files.writeString(dir.resolve("Consts.java"), SOURCE);
    }

    private String run(String... args) throws Exception
    {
        return ConsoleRun.run(Main::main, args);
    }

    @Test
    void convertsEveryConstantBesideTheInput() throws Exception
    {
        // With only the input given, the output is written beside it under the default converted
        // name.
        assertEquals(DONE, run(input.toString()));
        assertEquals(CONVERTED, Files.readString(dir.resolve("Consts - converted.java")));
    }

    @Test
    void convertsIntoABareOutputNameInTheInputFolder() throws Exception
    {
        assertEquals(DONE, run(input.toString(), "Res"));
        assertEquals(CONVERTED, Files.readString(dir.resolve("Res.java")));
    }

    @Test
    void convertsOnlyTheTypesAfterDatatype() throws Exception
    {
        // Only the int and Date fields change. The boolean, long, String and Map fields keep their
        // declarations.
        assertEquals(DONE, run(input.toString(), "Res", "-DataType", "int", "Date"));
        assertEquals(SOURCE.replace("Date END_TIME = null", "String END_TIME = \"END_TIME\"")
                .replace("int MAX = 5", "String MAX = \"MAX\""), Files.readString(dir.resolve("Res.java")));
    }

    @Test
    void aBareInputNameIsConvertedInTheWorkingFolder() throws Exception
    {
        // Main's code-source location gives the classes folder used as the child process's class
        // path.
        String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // The child uses the same Java installation as the test. Its working folder is dir, so the
        // bare "Consts.java" is resolved there.
        Process main = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                classes, Main.class.getName(), "Consts.java").directory(dir.toFile()).start();
        // readAllBytes returns only once the child closes its output, so the conversion has
        // finished before the file is read.
        assertEquals(DONE, new String(main.getInputStream().readAllBytes()));
        assertEquals(CONVERTED, Files.readString(dir.resolve("Consts - converted.java")));
        // The bare input name must not lead to a file literally named "null" being created beside
        // it.
        assertFalse(Files.exists(dir.resolve("null")));
    }

    @Test
    void refusesBadInputWithItsMessage() throws Exception
    {
        // An existing non-Java file lets the extension check run on its own, separate from the
        // file-not-found check.
        Files.createFile(dir.resolve("Consts.txt"));
        // Main's message for no arguments differs from Converter's help hint.
        assertEquals("Please specify the *.java file!", run().trim());
        assertEquals("File not found.", run(dir.resolve("Missing.java").toString()).trim());
        assertEquals("The input file detected as directory.", run(dir.toString()).trim());
        assertEquals("The file is not a *.java", run(dir.resolve("Consts.txt").toString()).trim());
        assertEquals("The output path is too long. Pick a shorter path.", run(input.toString(), "a".repeat(246)).trim());
        // The same file written without its extension, or as a bare name placed beside the input.
        for (String output : new String[]{dir.resolve("Consts").toString(), "Consts.java"})
        {
            // Both outputs name the input file itself, so the conversion is refused.
            assertEquals("The output file must has different name.", run(input.toString(), output).trim());
            // The refused run must leave the input file unchanged.
            assertEquals(SOURCE, Files.readString(input));
        }
    }
}
