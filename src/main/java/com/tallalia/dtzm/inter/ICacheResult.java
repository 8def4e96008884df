/*
 * Callback pair: one method gets a string result, the other an error string.
 */
package com.tallalia.dtzm.inter;

public interface ICacheResult {
    void OnSuceess(String obj);

    void OnFaild(String errorInfo);
}
