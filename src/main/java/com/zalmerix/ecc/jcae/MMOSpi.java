/*
 * MD digest over the "MMO" transform that passes the single parameter "AES" on every reset.
 */
package com.zalmerix.ecc.jcae;

public class MMOSpi extends MD
{

    public MMOSpi()
    {
        super("MMO");
    }

    protected void initParameters()
    {
        parameters = (new Object[] {
            "AES"
        });
    }
}
