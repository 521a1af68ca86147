/*
 * Supplies the pick status and rating that get written into XMP.
 */
package com.obvatra.pickitall.utils.xmp;

public interface IXmpRead {

    int getStatus();
    int getRating();

}
