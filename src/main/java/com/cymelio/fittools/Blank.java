/*
 * Empty placeholder class in this package; it declares no members.
 */
package com.cymelio.fittools;

public class Blank {
}
