/*
 * Declares an empty public class with no fields or methods.
 */
package com.cymelio.freshtime.sensor;

public class Blank {

}
