package com.zalmerix.ecc.rsa;

/**
 * A transform that can tell how much input gives at most a given amount of output.
 */
public interface outputSizeSelectable {

  /**
   * Returns the biggest input byte count that gives at most outputCount output bytes.
   */
  int maxIn(int outputCount);
}
