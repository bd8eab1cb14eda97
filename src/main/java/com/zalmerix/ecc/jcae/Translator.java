/*
 * Contract for converting EC keys, parameter specs and key specs between forms labelled 1_5 and
 * 1_3, with one method per direction. The parameter-spec methods also take a converter class
 * alongside the spec being translated.
 */
package com.zalmerix.ecc.jcae;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

public interface Translator {
    Key translateECKey_1_5_to_1_3(Key key);

    Key translateECKey_1_3_to_1_5(Key key);

    AlgorithmParameterSpec translateECParams_1_5_to_1_3(Class                  converter,
                                                        AlgorithmParameterSpec compatibleSpec);

    AlgorithmParameterSpec translateECParams_1_3_to_1_5(Class                  converter,
                                                        AlgorithmParameterSpec newSpec);
    KeySpec translateECKeySpec_1_5_to_1_3(KeySpec keySpec);

    KeySpec translateECKeySpec_1_3_to_1_5(KeySpec keySpec);

}
