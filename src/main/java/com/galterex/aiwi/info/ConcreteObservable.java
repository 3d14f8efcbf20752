/*
 * Keeps a list of Observer objects and calls handleEvent on each one, in the order they were
 * added, whenever notifyObservers runs.
 */
package com.galterex.aiwi.info;

import java.util.ArrayList;
import java.util.Iterator;

public class ConcreteObservable implements Observable {
	/**
	 * Adding the same observer twice does not create a second entry, so each registered observer
	 * is called once per notify.
	 */
	private ArrayList<Observer> observers = new ArrayList<Observer>();  
    @Override  
    public void addObserver(Observer obsrNewObserver)  
    {  
    	if (true != observers.contains(obsrNewObserver))
    		observers.add(obsrNewObserver);  
    }  
  
    @Override  
    public void removeObserver(Observer obsrToRemove)  
    {  
        // Removing an observer that was never registered changes nothing and only prints a
        // message.
        boolean bRemove = observers.remove(obsrToRemove);
        if (!bRemove)
        	System.out.println("removeObserver : failed");
    }  
  
    @Override  
    public void notifyObservers()  
    {  
        // Handlers must not add or remove observers during this loop, or the ArrayList iterator
        // throws ConcurrentModificationException.
        Iterator<Observer> elements = observers.iterator();  
        while(elements.hasNext())  
            elements.next().handleEvent();  
    }  
}
