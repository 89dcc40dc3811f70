/*
 * Empty placeholder class with no fields, methods or behaviour.
 */
package com.cymelio.fitdataview.fitshowview;

public class Blank {
}
