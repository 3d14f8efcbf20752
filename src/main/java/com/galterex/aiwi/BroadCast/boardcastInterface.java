/*
 * Callback type declaring a single no-argument method, onChange.
 */
package com.galterex.aiwi.BroadCast;

public interface boardcastInterface {
    public void onChange();
}
