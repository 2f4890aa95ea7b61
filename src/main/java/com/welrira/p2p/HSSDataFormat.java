/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welrira.p2p;

class HSSDataFormat {

}
