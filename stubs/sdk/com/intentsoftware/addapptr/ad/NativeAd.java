// Stand-in for the AATKit SDK (not served): the native ad kinds.
package com.intentsoftware.addapptr.ad;

public interface NativeAd {
    enum Type { CONTENT, APP_INSTALL }
}
