// A stand-in for the Google Play licensing library (LVL): the policy interface and its response
// codes.
package com.google.android.vending.licensing;

/**
 * Unlike the LVL Policy, this declares no allowAccess or processServerResponse methods.
 */
public interface Policy {

    int LICENSED = 0x0100;

    int NOT_LICENSED = 0x0231;

    int RETRY = 0x0123;
}
