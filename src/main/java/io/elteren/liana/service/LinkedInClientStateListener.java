/*
 * Callback that receives a LinkedInClientState through its single method, call.
 */
package io.elteren.liana.service;

public interface LinkedInClientStateListener {
    void call(LinkedInClientState state);
}
