/*
 * Declares an empty class in the jaldaNor package, with no fields or methods.
 */
package jaldaNor;

public class testLayer1 
{
}
