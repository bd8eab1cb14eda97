package com.zalmerix.ecc.fips;

/**
 * The FIPS module state: whether FIPS mode is on (off unless the system property zalmerix.fips is
 * "true"), and whether crypto operations are permitted. A failed conditional test puts the module
 * into its error state, after which no crypto operation is permitted.
 */
public final class FIPSManager {

    private static final FIPSManager instance = new FIPSManager();

    private boolean error = false;

    private FIPSManager() {
    }

    public static FIPSManager getInstance() {
        return instance;
    }

    public boolean isFIPSMode() {
        return Boolean.getBoolean("zalmerix.fips");
    }

    public synchronized boolean requestCryptoOperation() throws FIPSException {
        return !error;
    }

    public synchronized void condTestFailed() throws FIPSException {
        error = true;
    }
}
