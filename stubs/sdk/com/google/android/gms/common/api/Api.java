// Stand-in for Google Play services (not served): an API that a GoogleApiClient can be built with.
package com.google.android.gms.common.api;

public final class Api {
}
