/*
 * Single-method callback that hands one string result to its caller.
 */
package com.quadario.mwrecharge;

public interface StringCallback
{
    void onResult(String password);
}
