// Stand-in for Play services' Api token: only identifies LocationServices.API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
