/*
 * Contract for registering, removing and notifying Observer instances.
 */
package com.galterex.aiwi.info;

public interface Observable {  
    public void addObserver(Observer obsrNewObserver);  
    public void removeObserver(Observer obsrToRemove);  
    public void notifyObservers();  
}
