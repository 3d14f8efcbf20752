package com.galterex.aiwi.handler;

import com.galterex.aiwi.common.aiwi;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed setting.config, filled by XmlHandler. Strings start empty, so an element missing
 * from the file reads as "".
 */
public class ModuleConfig {
	public String ModuleName = "";		// <module_name>
	public String ModuleFile = "";		// <module_file>: the .so inside the module folder
	public String ModuleDate = "";		// <module_date>
	public String AccFreq = "";			// <accle_freq>: accelerometer readings per second
	public String Force_update = "";	// <force_update>, optional
	public String FifoSocketName = "";	// <param name="FifoSvrName" value="..."/>
	public String Path = "";			// folder the file was read from; images are read from it
	public List<aiwi.ViewData> lViewData = new ArrayList<aiwi.ViewData>();	// views in file order
}
