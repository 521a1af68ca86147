/*
 * Receives the pick status and rating parsed from an XMP file.
 */
package com.obvatra.pickitall.utils.xmp;

public interface IXmpWrite {

    void setStatus(int status);
    void setRating(int rating);

}
