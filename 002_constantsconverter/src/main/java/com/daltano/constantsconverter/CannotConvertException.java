package com.daltano.constantsconverter;

/**
 * Checked, so a rejected input surfaces before any conversion thread starts.
 */
class CannotConvertException extends Exception {

    /**
     * Exception if Converter can not convert the Java file.
     *
     * @param message Error message
     */
    CannotConvertException(String message) {
        super(message);
    }
}
