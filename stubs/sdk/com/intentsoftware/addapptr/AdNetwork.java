// Stand-in for the AATKit SDK (not served): the ad networks the app tells apart.
package com.intentsoftware.addapptr;

public enum AdNetwork {
    /**
     * Only two of the real kit's networks are listed.
     */
    ADMOB, DFP
}
