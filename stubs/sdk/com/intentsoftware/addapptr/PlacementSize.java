// Stand-in for the AATKit SDK (not served): the placement sizes the app creates.
package com.intentsoftware.addapptr;

public enum PlacementSize {
    /**
     * The real kit has more sizes than these.
     */
    Banner320x53, Fullscreen, Native
}
