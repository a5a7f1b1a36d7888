/*
 * Empty bean with no fields; the remove-favorite call uses it as its response type.
 */
package io.elteren.liana.beans;

public class General {

}
