// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): kinds of reported errors.
package com.revmob.internal;

public enum ErrorType {
    EXCEPTIONS
}
