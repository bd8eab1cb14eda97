/*
 * Holds one modulus value built once from encoded parameters by an FpIntElement, and compares and
 * prints by that value.
 */
package com.zalmerix.ecc.provider;

import com.zalmerix.ecc.FF;
import com.zalmerix.ecc.Mod;
import com.zalmerix.ecc.UnsupportedFFException;
import com.zalmerix.ecc.UnsupportedModException;

public class GeneralMod extends Mod {

    private FF mod;

    /**
     * Only the first call succeeds; the stored value is the element's square(), and a parameter
     * failure becomes UnsupportedModException.
     */
    public void setParams(byte[] params) throws UnsupportedModException {
        if (mod != null)
            throw new UnsupportedModException("already initialized.");
        try {
            FF ff = new FpIntElement();
            ff.setParams(params, (byte[][]) null);
            mod = ff.square();
        } catch (UnsupportedFFException ex) {
            throw new UnsupportedModException();
        }
    }

    /**
     * Delegates to the stored value, so setParams must have run first.
     */
    public String toString() {
        return mod.toString();
    }

    public boolean equals(Object o) {
        if (o instanceof GeneralMod)
            return mod.equals(((GeneralMod) o).mod);
        return false;
    }

}
