package com.daltano.constantsconverter;

/**
 * Signals input rejected before conversion starts; the message is printed for the user.
 */
public class CannotConvertException extends Exception
{
    public CannotConvertException(String msg)
    {
        super(msg);
    }
}
