package com.daltano.constantsconverter;

/**
 * Signals input rejected before conversion starts; the message is printed for the user.
 * Checked, so a rejected input surfaces before any conversion thread starts.
 */
public class CannotConvertException extends Exception
{
    /**
     * Exception if Converter can not convert the Java file.
     *
     * @param msg Error message
     */
    public CannotConvertException(String msg)
    {
        super(msg);
    }
}
