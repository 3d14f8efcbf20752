/*
 * Plain holder of four device strings, each starting empty.
 */
package com.galterex.aiwi.UI.data;

public class ConnectionDevice
{
	public String	GameID			= "";
	public String	Name			= "";
	public String	PackageName		= "";
	public String	ClassName		= ""; 
}
