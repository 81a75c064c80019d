/*
 * Rewrites a Java source file line by line into a new file in which each matching static final
 * field is redeclared as a String constant holding its own name. main parses the command line with
 * Commons CLI, resolves the input path and builds a Converter. The constructor checks and
 * normalises both paths, fixes the type filter and fires onStart, and then start() runs the copy
 * on a separate thread. run streams the input to the output, sends only candidate field lines
 * through replaceFieldValue, and reports the outcome through the Callback.
 */
package com.daltano.constantsconverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Converter
 * <p>
 * Converts a Java file into a new Java file in which every constant gets its own field name as a String value.
 * A field like "kIS_DEBUG = BuildConfig.DEBUG;" becomes "static final String kIS_DEBUG = "kIS_DEBUG";".
 * All other lines are copied unchanged.
 */

public class Converter extends Thread {

    private File javaFile;
    private String output;
    /**
     * Holds the type names from -t or -tp. It is empty when neither option was given, which means
     * every candidate constant is converted.
     */
    private final List<String> classesNameDataType;
    private Callback listener;

    /**
     * Each early exit prints a hint and returns without converting. Constructor checks that fail
     * arrive as CannotConvertException and are printed. The conversion itself runs on the started
     * thread and may finish after main returns.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Need help? Enter -h option");
            return;
        }
        // -t takes several values split on commas, so "-t String,int" yields {"String", "int"}.
        // -tp selects a fixed list of primitive names plus String.
        final Options options = new Options()
                .addOption("h", "help", false, "Print this help")
                .addOption("f", "file", true, "Java file to be converted")
                .addOption("o", "output", true, "New output file after converted. You don't need to write 'java' extension")
                .addOption("tp", "typeprimitive", false, "(Optional) only convert Java primitive data types, i.e boolean, byte, char, double, float, int, long, short, String")
                .addOption(Option.builder("t").longOpt("type").desc(
                        "Leave this option if you want to convert all constants, otherwise specify all data types you want to convert, e.g. String, int, float, Thread, etc.").hasArgs().valueSeparator(',').build());
        try {
            CommandLineParser parser = new DefaultParser();
            final CommandLine cmd = parser.parse(options, args);
            // This is reached when the arguments hold no recognised option, for example only a
            // bare word.
            if (cmd.getOptions().length == 0) {
                System.out.println("Enter the Java file with -f option\nNeed help? Enter -h option");
                return;
            }
            if (cmd.hasOption("h")) {
                new HelpFormatter().printHelp("Convert all constants from Java file into a new Java file that contains all fields' name in String type.", options);
                return;
            }
            if (!cmd.hasOption("f")) {
                System.out.println("Enter the Java file with -f option\nNeed help? Enter -h option");
                return;
            }
            // Both options would supply the type list, so only one of them is accepted.
            if (cmd.hasOption("t") && cmd.hasOption("tp")) {
                System.out.println("Choose one of -t or -tp option");
                return;
            }
            try {
                File file = null;
                // A bare file name is resolved against the directory of the running jar
                if (!cmd.getOptionValue("f").contains(File.separator)) {
                    try {
                        // Takes the parent of the code source location. If the URI cannot be
                        // converted, the file stays null and the name is used as given, relative
                        // to the working directory.
                        file = new File(new File(Converter.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())
                                .getParent(), cmd.getOptionValue("f"));
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                // With -tp the fixed array is used. With neither option, getOptionValues returns
                // null, which the constructor turns into an empty list.
                new Converter(file != null ? file : new File(cmd.getOptionValue("f")), cmd.getOptionValue("o"), cmd.hasOption("tp")
                        ? new String[]{"boolean", "byte", "char", "double", "float", "int", "long", "short", "String"}
                        : cmd.getOptionValues("t"), new Callback() {
                    @Override
                    public void onStart() {
                        System.out.println("Converting...");
                    }

                    @Override
                    public void onCompleted() {
                        System.out.println("File is converted successfully");
                    }

                    @Override
                    public void onFailed(String message) {
                        System.out.println(message);
                    }
                }).start();
            } catch (CannotConvertException e) {
                System.out.println(e.getMessage());
            }
        } catch (ParseException e) {
            System.out.println("Unexpected exception:\n" + e.getMessage());
        }
    }

    private Converter(File javaFile, String output, String[] classesDataType, Callback callback) throws CannotConvertException {
        // The 245-character limit applies only to the text given with -o, before the directory and
        // suffix are added.
        if (output != null && output.length() > 245) {
            throw new CannotConvertException("The output path is too long. Pick a shorter path.");
        }
        if (javaFile.isDirectory()) {
            throw new CannotConvertException("The input file detected as directory.");
        }
        // A missing suffix is appended before the existence check, so "-f Constants" finds
        // Constants.java.
        if (!javaFile.getAbsolutePath().endsWith(".java")) {
            javaFile = new File(javaFile.getAbsolutePath() + ".java");
        }
        if (!javaFile.exists()) {
            throw new CannotConvertException("File not found.");
        }
        if (!javaFile.getName().endsWith(".java")) {
            throw new CannotConvertException("The file is not a *.java");
        }
        // Without -o the output sits beside the input, so Constants.java becomes "Constants -
        // converted.java". A name given without a separator is also placed in the input's
        // directory.
        if (output == null) {
            output = javaFile.getParent() + File.separator + javaFile.getName().replace(".java", " - converted.java");
        } else if (!output.contains(File.separator)) {
            output = javaFile.getParent() + File.separator + output;
        }
        if (!output.endsWith(".java")) {
            output += ".java";
        }
        if (!(isPath(javaFile.getAbsolutePath()) && isPath(output))) {
            throw new CannotConvertException("Please enter a valid path!");
        }
        // The output must differ from the input because run() deletes an existing output before
        // writing; both are compared as absolute, normalised paths.
        if (javaFile.toPath().toAbsolutePath().normalize().equals(Paths.get(output).toAbsolutePath().normalize())) {
            throw new CannotConvertException("The output file must has different name.");
        }
        this.javaFile = javaFile;
        this.output = output;
        this.listener = callback;
        List<String> classesName = new ArrayList<>();
        if (classesDataType != null) {
            Collections.addAll(classesName, classesDataType);
        }
        this.classesNameDataType = classesName;
        // onStart fires here on the calling thread, so "Converting..." is printed before start()
        // launches the converter thread.
        this.listener.onStart();
    }

    @Override
    public void run() {
        try {
            // Any existing output is removed, and missing parent directories are created, before
            // the writer opens the file.
            File dest = new File(output);
            if (dest.exists()) {
                dest.delete();
            }
            new File(dest.getParent()).mkdirs();
            // The block closes both streams, flushing the writer, also when reading or writing fails.
            try (BufferedReader reader = new BufferedReader(new FileReader(javaFile));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(dest))) {
                String line = reader.readLine();
                while (line != null) {
                    // Only single lines holding "static ", "final " and "=" are candidates. Every
                    // other line is copied unchanged, including the rest of a declaration spread
                    // over several lines.
                    if (line.contains("static ") && line.contains("final ") && line.contains("=")) {
                        line = replaceFieldValue(line);
                    }
                    writer.write(line);
                    // newLine writes the platform line separator, so line endings follow the
                    // running system rather than the input.
                    writer.newLine();
                    line = reader.readLine();
                }
            }
            // onCompleted is reached only after both streams are closed. An IOException from
            // opening, reading, writing or closing goes to onFailed instead.
            listener.onCompleted();
        } catch (IOException e) {
            listener.onFailed("An error has occurred. Details:\n" + e.getMessage());
        }
    }

    /**
     * Rebuilds a field line as indent, optional modifier, then "static final String NAME =
     * "NAME";", or returns it unchanged when its type is not in the filter. For "    public static
     * final int MAX = 10;" the declaration is "int MAX = 10", the type is "int", the name is
     * "MAX", and the result is "    public static final String MAX = "MAX";".
     */
    private String replaceFieldValue(String line) {
        String declaration;
        String accessModifier = "";
        // Lines written "final static" lack this exact phrase, so the text after "static " is used
        // instead. In either case every semicolon in the taken piece is removed.
        if (line.contains("static final")) {
            declaration = line.split("final ")[1].replace(";", "").trim();
        } else {
            declaration = line.split("static ")[1].replace(";", "").trim();
        }
        // The type is all the words before the name, matched exactly against the -t names, so "int"
        // never matches "Integer", and "Map<String, Integer> SIZES" gives "Map<String, Integer>".
        String typeData = declaration.split("=")[0].trim().replaceAll("\\s+\\S+$", "");
        // An empty type list means every constant is converted
        if (classesNameDataType.size() == 0 || classesNameDataType.contains(typeData)) {
            // The modifier is searched anywhere in the line: public first, then private, then
            // protected. A package-private field gets none.
            if (line.contains("public ")) {
                accessModifier = "public";
            } else if (line.contains("private ")) {
                accessModifier = "private";
            } else if (line.contains("protected ")) {
                accessModifier = "protected";
            }
            // Removing the type plus one space leaves "MAX = 10", and the trimmed text before "="
            // is the name.
            String varName = declaration.replace(typeData + " ", "").split("=")[0].trim();
            // This keeps the text before the modifier, or before the first of "static" and "final"
            // when there is none, such as indentation.
            String leftSpace = line.split(accessModifier.length() == 0 ? "static |final " : accessModifier + " ")[0];
            // The output always uses the order "static final", so a "final static" line is
            // normalised. The original value is replaced by the quoted name.
            return accessModifier.length() == 0
                    ? leftSpace + "static final String " + varName + " = " + '"' + varName + "\";"
                    : leftSpace + accessModifier + " static final String " + varName + " = " + '"' + varName + "\";";
        }
        return line;
    }

    /**
     * Returns false for null or for a string the default file system cannot parse. Whether the
     * path exists is not checked.
     */
    private static boolean isPath(String path) {
        try {
            Paths.get(path);
        } catch (InvalidPathException | NullPointerException ex) {
            return false;
        }
        return true;
    }

    /**
     * onStart is called from the constructor on the caller's thread. onCompleted and onFailed are
     * called from run on the converter thread. main's implementation only prints each message.
     */
    interface Callback {
        void onStart();

        void onCompleted();

        void onFailed(String message);
    }
}
