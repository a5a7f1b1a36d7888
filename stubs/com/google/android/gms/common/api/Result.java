// Stands in for Play Services' Result: anything carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
