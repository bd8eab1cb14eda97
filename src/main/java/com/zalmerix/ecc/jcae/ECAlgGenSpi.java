package com.zalmerix.ecc.jcae;

import com.zalmerix.ecc.interfaces.ECParams;
import com.zalmerix.ecc.system.SystemConfig;
import com.zalmerix.ecc.util.JDKVersion;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.spec.CurveOIDParameterSpec;

/**
 * Generates EC domain parameters by choosing a named curve: by size (a binary curve if one of
 * that size is listed, else a prime curve, as ECKPGenSpi does), by a given curve spec, or, when
 * not initialized, the configured default curve.
 */
public class ECAlgGenSpi extends AlgorithmParameterGeneratorSpi {

    private AlgorithmParameterSpec curve;

    protected void engineInit(int size, SecureRandom random) {
        try {
            curve = CurveList.bySize(size, CurveList.F2MCURVE);
        } catch (IllegalArgumentException iae) {
            if ("curve not found.".equals(iae.getMessage())) {
                curve = CurveList.bySize(size, CurveList.FPCURVE);
            } else {
                throw iae;
            }
        }
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = JDKVersion.getTranslator()
                .translateECParams_1_5_to_1_3(ECParams.class, genParamSpec);
        if (!(spec instanceof ECParams) && !(spec instanceof javax.security.interfaces.ECParams)
                && !(spec instanceof CurveOIDParameterSpec)) {
            throw new InvalidAlgorithmParameterException("wrong params");
        }
        curve = spec;
    }

    protected AlgorithmParameters engineGenerateParameters() {
        if (curve == null) {
            curve = CurveList.byName(SystemConfig.getConfig().getCurve());
        }
        try {
            AlgorithmParameters ap = AlgorithmParameters.getInstance("ECDSA", "Zalmerix");
            ap.init(curve);
            return ap;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }
}
