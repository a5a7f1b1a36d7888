/*
 * Four states a client can be in, delivered through LinkedInClientStateListener.
 */
package io.elteren.liana.service;

public enum LinkedInClientState {
    CLOSED,
    OPENED,
    OPENING,
    FAILED
}
