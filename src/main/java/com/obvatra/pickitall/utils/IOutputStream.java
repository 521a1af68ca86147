/*
 * Supplies an OutputStream on demand; getting it may throw any exception.
 */
package com.obvatra.pickitall.utils;

import java.io.OutputStream;

public interface IOutputStream
{
    OutputStream getOutputStream() throws Exception;
}
