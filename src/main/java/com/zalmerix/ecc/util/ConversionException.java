/*
 * Checked exception that I2OSP throws for a negative value or one longer than L.
 */
package com.zalmerix.ecc.util;

import java.io.Serializable;

public class ConversionException extends Exception implements Serializable {
    private static final long serialVersionUID = 3156645002340240354L;

    public ConversionException(String s)
    {
        super(s);
    }
}
