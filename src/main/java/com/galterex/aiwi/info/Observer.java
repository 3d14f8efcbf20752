/*
 * Callback interface; handleEvent runs once on each notification.
 */
package com.galterex.aiwi.info;

public interface Observer {  
    public void handleEvent();  
}
