/*
 * Declares the empty class test_ManchesterEncoder, with no fields or methods.
 */
package ixdeNor;

public class test_ManchesterEncoder
{
}
