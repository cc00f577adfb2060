package com.ixrania.hangout.runtimepermissions;

/**
 * Outcome of a runtime permission request, one constant per result.
 */
enum Permissions {
    // notify that the permission has been granted successfully
    GRANTED,
    // notify that the permission has been denied.
    DENIED,
    NOT_FOUND
}
