// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): an ad view's settings (none here).
package com.revmob.internal;

public class AdConfig {
}
