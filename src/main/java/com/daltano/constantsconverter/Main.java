package com.daltano.constantsconverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs one conversion on its own thread. The constructor validates input, and start() does the
 * rewrite.
 */
public class Main extends Thread
{

    private File javaFile;
    private String output;
    private Callback listener;
    private final List<String> classesNameDataType;

    /**
     * Rewrites the constant fields of a *.java file so that each one becomes a String constant
     * holding its own name, e.g. <code>private static final Date END_TIME = null;</code>
     * becomes <code>private static final String END_TIME = "END_TIME";</code>
     * <br><br>
     * args[0] = the input *.java file<br>
     * args[1] = the output file (optional). Without it the result is saved next to the input
     * as "[filename] - converted.java".<br>
     * args[2] = "-datatype" (optional), followed by the data types whose constants are converted.
     * Without it every constant is converted.
     *
     * @param args command line arguments
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("Please specify the *.java file!");
            return;
        }

        Callback callback = new Callback()
        {
            @Override
            public void onStart()
            {
                System.out.println("Converting...");
            }

            @Override
            public void onCompleted()
            {
                System.out.println("File is converted successfully");
            }

            @Override
            public void onFailed(String errMsg)
            {
                System.out.println(errMsg);
            }
        };

        try
        {
            String[] classesType = null;
            // Data types are read from index 3 onward, and only when the third argument is
            // -datatype (case-insensitive).
            if (args.length > 3 && args[2].equalsIgnoreCase("-datatype"))
            {
                classesType = new String[args.length - 3];
                for (int i = 3; i < args.length; i++)
                    classesType[i - 3] = args[i];
            }

            new Main(new File(args[0]).getAbsoluteFile(), args.length >= 2 ? args[1] : null, callback, classesType).start();

        } catch (CannotConvertException error)
        {
            System.out.println(error.getMessage());
        }
    }

    /**
     * Validates the input file and resolves the output path. Any rejection throws before the
     * callback hears anything.
     */
    Main(File javaFile, String output, Callback callback, String... classesDataType)
            throws CannotConvertException
    {
        if (output != null && output.length() > 245)
            throw new CannotConvertException("The output path is too long. Pick a shorter path.");

        if (javaFile.isDirectory())
            throw new CannotConvertException("The input file detected as directory.");

        if (!javaFile.exists())
            throw new CannotConvertException("File not found.");

        if (!javaFile.getName().endsWith(".java"))
            throw new CannotConvertException("The file is not a *.java");

        if (output == null)
        {
            output = javaFile.getParent() + File.separator + javaFile.getName().replace(".java", " - converted.java");
        }

        // An output given as a bare file name is placed in the input file's folder.
        if (!output.contains(File.separator))
            output = javaFile.getParent() + File.separator + output;

        if (!isPath(javaFile.getAbsolutePath()) || !isPath(output))
            throw new CannotConvertException("Please enter a valid path!");

        // The extension is appended after the path check, so the check sees the name as given.
        if (!output.endsWith(".java"))
            output += ".java";

        // run() deletes an existing output first, so the output must not be the input, however
        // either path is written.
        if (javaFile.toPath().toAbsolutePath().normalize().equals(Paths.get(output).toAbsolutePath().normalize()))
            throw new CannotConvertException("The output file must has different name.");

        this.javaFile = javaFile;
        this.output = output;

        this.listener = callback;

        List<String> classesName = new ArrayList<>();

        if (classesDataType != null)
            Collections.addAll(classesName, classesDataType);

        this.classesNameDataType = classesName;

        // onStart fires on the constructing thread. onCompleted or onFailed fire later on the
        // worker thread.
        listener.onStart();

    }

    @Override
    public void run()
    {

        try
        {
            File dest = new File(output);
            // An existing destination is removed, and missing parent folders are created, before
            // writing starts.
            if (dest.exists())
                dest.delete();
            new File(dest.getParent()).mkdirs();

            // The block closes both streams, flushing the writer, also when reading or writing fails.
            try (BufferedReader reader = new BufferedReader(new FileReader(javaFile));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(dest)))
            {
                String line = reader.readLine();
                while (line != null)
                {

                    // cek apakah ada kata kunci "final" dan "=" pada baris ini
                    if (line.contains("final") && line.contains("="))
                        line = replaceFieldValue(line);
                    writer.write(line);
                    writer.newLine();
                    line = reader.readLine();
                }
            }

            // Reached only after every line is written and both streams are closed.
            listener.onCompleted();

        } catch (IOException e)
        {
            listener.onFailed("An error has occurred. Details:\n" + e.getMessage());
        }

    }

    /**
     * Only lines containing "static" are rewritten. For example, "    private static final Date
     * END_TIME = null;" gives declaration "Date END_TIME = null", type "Date" and name "END_TIME".
     * It becomes "    private static final String END_TIME = "END_TIME";".
     */
    private String replaceFieldValue(String line)
    {
        String accessModifier = "";
        String declaration;

        if (line.contains("static final"))
            declaration = line.split("final ")[1].replace(";", "").trim();
        else if (line.contains("static "))
            declaration = line.split("static ")[1].replace(";", "").trim();
        else
            return line;

        // The type is all the words before the name, so "Map<String, Integer> SIZES" gives
        // "Map<String, Integer>".
        String typeData = declaration.split("=")[0].trim().replaceAll("\\s+\\S+$", "");
        // An empty type list converts every static field. Otherwise the type must equal a listed
        // type exactly, case included.
        if (classesNameDataType.size() == 0 || classesNameDataType.contains(typeData))
        {
            if (line.contains("public "))
            {
                accessModifier = "public";
            } else if (line.contains("private "))
            {
                accessModifier = "private";
            } else if (line.contains("protected "))
            {
                accessModifier = "protected";
            }

            String varName = declaration.replace(typeData + " ", "").split("=")[0].trim();
            // Text before the modifier, or before the first of "static" and "final" when there is
            // none, keeps the line's indentation, e.g. the four spaces before "private".
            String leftSpace = line.split(accessModifier.length() == 0 ? "static |final " : accessModifier + " ")[0];

            return accessModifier.length() == 0
                    ? leftSpace + "static final String " + varName + " = " + "\"" + varName + "\";"
                    : leftSpace + accessModifier + " static final String " + varName + " = " + "\"" + varName + "\";";

        }
        return line;
    }

    /**
     * Checks path syntax only, so the file need not exist. A null path gives false.
     */
    public static boolean isPath(String path)
    {
        try
        {
            Paths.get(path);
            return true;
        } catch (InvalidPathException | NullPointerException ex)
        {
            return false;
        }
    }

    /**
     * Receives the progress of a single conversion.
     */
    interface Callback
    {
        void onStart();

        void onCompleted();

        void onFailed(String errorMessage);
    }
}
