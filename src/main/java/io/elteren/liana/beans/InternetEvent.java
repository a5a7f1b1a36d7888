/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package io.elteren.liana.beans;

public class InternetEvent {

}
