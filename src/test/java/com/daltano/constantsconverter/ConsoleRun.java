/*
 * Shared fixtures for the Converter and Main tests: a sample class, its fully converted text, and
 * the exact success output. run captures the console while a program's main runs. It swaps
 * System.out for an in-memory buffer, calls main, then joins every live thread that is a Main or
 * Converter, so the conversion thread that main starts has finished before the output is read. The
 * original stream is restored in finally even if main or a join throws.
 */
package com.daltano.constantsconverter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

/**
 * The test input both programs convert, its full conversion, and a run of a program's main as a
 * user runs it.
 */
final class ConsoleRun
{
    /**
     * Each access level appears here, along with a generic type, a string value holding '=', a
     * tab-indented line and one non-final field.
     */
    static final String SOURCE = """
            public class Consts
            {
                private static final Date END_TIME = null;
                public static final int MAX = 5;
                public static final Map<String, Integer> SIZES = new HashMap<>();
                protected static final String NAME = "a=b";
                static final boolean kIS_DEBUG = true;
            \tstatic final long TABBED = 3L;
                private int count = 0;
            }
            """;

    /**
     * Every static final field becomes a String whose value is its own name. The non-final count
     * and the tab indentation stay unchanged.
     */
    static final String CONVERTED = """
            public class Consts
            {
                private static final String END_TIME = "END_TIME";
                public static final String MAX = "MAX";
                public static final String SIZES = "SIZES";
                protected static final String NAME = "NAME";
                static final String kIS_DEBUG = "kIS_DEBUG";
            \tstatic final String TABBED = "TABBED";
                private int count = 0;
            }
            """;

    /**
     * %n makes the expected line endings match the platform separator that the programs print.
     */
    static final String DONE = String.format("Converting...%nFile is converted successfully%n");

    /**
     * Runs main, waits for the conversion thread it starts, and returns what was printed.
     */
    static String run(Consumer<String[]> main, String... args) throws InterruptedException
    {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer without an explicit flush.
        System.setOut(new PrintStream(printed, true));
        try
        {
            main.accept(args);
            // The snapshot holds only live threads, so a conversion thread that has already ended
            // is not waited on.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof Main || thread instanceof Converter)
                    thread.join();
        } finally
        {
            System.setOut(console);
        }
        return printed.toString();
    }
}
