/*
 * Keeps a single shared module configuration parsed from an XML settings source. readFileFromLocal
 * reads either the file SETTING_FILE_NAME in the given directory or, when the static isLocal is
 * true, the bundled raw resource. It then parses that source with the nested SAX handler aiwiXML
 * and replaces m_Config with the result. GetViewInfoById looks up parsed views by numeric id.
 * getInstance creates the instance with the first Context it receives, and later contexts are
 * ignored.
 */
package com.galterex.aiwi.handler;

import android.content.Context;

import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler {

	
	private  static XmlHandler _instance = null; 
	public ModuleConfig m_Config=null; 
	public Context m_Context=null;
	public static boolean isLocal=false; 
	public  String SETTING_FILE_NAME = "setting.config"; 
		
	
	/**
	 * 设置配置文件名
	 * @param sConfigFileName
	 */
	public void SetConfileFileName(String sConfigFileName)
	{
		// Affects only later reads, and only when isLocal is false, because the raw resource path
		// ignores this name.
		SETTING_FILE_NAME=sConfigFileName;
	}
	
	/**
	 * 根据view的ID获取对应的view数据
	 * @param viewId
	 * @return
	 */
	public aiwi.ViewData GetViewInfoById(int viewId) 
	{
		int iViewID=0;
		aiwi.ViewData viewData = null;
		
		// Scans every view and parses each ViewID as an int. If two views share an id, the last
		// one wins; null is returned when none matches. A missing or non-numeric ViewID throws
		// NumberFormatException.
		for (int i=0;i<m_Config.lViewData.size();i++)
		{	
			iViewID=Integer.parseInt(m_Config.lViewData.get(i).ViewID);
			if(viewId==iViewID)
			{
				viewData=m_Config.lViewData.get(i); 
			}
		}	
		return viewData;
	}
	
	/**
	 * 读取配置文件
	 * @param sModDir 配置文件中路径
	 */
	public void readFileFromLocal(String sModDir) throws IOException, SAXException, ParserConfigurationException{ 
		InputStream istream;
		if(!isLocal)
		{
			File setting = new File(sModDir,SETTING_FILE_NAME); 
			FileInputStream fput = new FileInputStream(setting);
			istream = fput;
		}
		else
		{
			// m_Context here is the one given to the first getInstance call.
			istream = m_Context.getResources().openRawResource(R.raw.setting);
		}
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		aiwiXML clsMyHandler = new aiwiXML();
		xr.setContentHandler(clsMyHandler);
		try {
			xr.parse(new InputSource(istream));				
		} finally {
			// The stream is closed even when parsing throws.
			istream.close();
		}
		// m_Config is replaced only after a successful parse, so a parse exception leaves the
		// previous config in place. Path is set to sModDir even when the raw resource was read.
		m_Config= clsMyHandler.getParsedData();	
		m_Config.Path=sModDir;		
	}
	
	/**
	 * setting文件单实例获取方法
	 * @param context
	 * @return
	 */
	public static XmlHandler getInstance(Context context) {
		if (_instance != null) {
			return _instance;
		}
		// Double-checked creation under the GlobalInfo class lock, so two first callers cannot
		// create two instances.
		synchronized (GlobalInfo.class) {
			if (_instance == null) {
				_instance = new XmlHandler(context);
			}
		}
		return _instance;
	}
	
	
	//starts with an empty module config
	private XmlHandler(Context context)   
    {   
		m_Config=new ModuleConfig();
        m_Context=context;
    }
	
	public class aiwiXML extends DefaultHandler {   
				
			/**
			 * A fresh config is built for each document in startDocument, so one handler can be
			 * reused across parses.
			 */
			private ModuleConfig clsModuleConfig;  
		    private aiwi.ViewData clsViewData;
		    private aiwi.ButtonData clsButtonData;
		    
		    private boolean b_view = false;
		    private boolean b_button_list = false;
		    
		    /**
		     * Collects text across all elements and is reset only when one of the five text fields
		     * ends; trim removes the surrounding whitespace.
		     */
		    private StringBuffer buf = new StringBuffer();    
		    
		    public ModuleConfig getParsedData() {      
		       return this.clsModuleConfig;      
		    }       
		    
		    @Override      
		    public void startDocument() throws SAXException {    
		    	
		    	clsModuleConfig = new ModuleConfig();      
		    }     
		    @Override      
		    public void endDocument() throws SAXException {      
		    // Nothing to do      
		    }     
		             

		    @Override      
		    public void startElement(String namespaceURI, String localName,      
		            String qName, Attributes atts) throws SAXException {   
		    	
		    	// localName is matched because the parser is namespace-aware. For example, a
		    	// prefixed element a:view still matches "view".
		    	if (localName.equals("view")) {
		    		clsViewData = (new aiwi()).new ViewData();
		    		clsViewData.ViewID = atts.getValue("id");
		    		clsViewData.Name = atts.getValue("name");
		    		b_view = true;
		    	}
		    	else if (localName.equals("button_list")) {
		    		b_button_list = true;
		    	}
		    	else if (localName.equals("button")) {
		    		// A button is kept only inside a button_list inside a view; buttons found
		    		// anywhere else are ignored.
		    		if(b_button_list && b_view) {
		    			clsButtonData = (new aiwi()).new ButtonData();
		    			clsButtonData.ButtonID = atts.getValue("id");
		    			clsButtonData.X = atts.getValue("x");
		    			clsButtonData.Y = atts.getValue("y");
		    			clsButtonData.Type = atts.getValue("type");
		    			clsButtonData.Name1 = atts.getValue("name1");
		    			clsButtonData.Name2 = atts.getValue("name2");
		    			clsViewData.lButtonData.add(clsButtonData);
		    		}
		    	}
		    	else if (localName.equals("param")) {
		    		String sName = atts.getValue("name");
		    		// Only the FifoSvrName param is stored; any other param is skipped.
		    		if (sName.equals("FifoSvrName")) {
		    			clsModuleConfig.FifoSocketName = atts.getValue("value");
		    		}
		    	}
		    }    
		    
		    @Override      
		    public void endElement(String namespaceURI, String localName,      
		            String qName) throws SAXException {     
		    	
		    	if (localName.equals("module_name")) {
		    		clsModuleConfig.ModuleName = buf.toString().trim();     
		    		buf.setLength(0);     
		        }

		        else if (localName.equals("module_file")) {
		        	clsModuleConfig.ModuleFile = buf.toString().trim();     
		        	buf.setLength(0);     
		        }

		        else if (localName.equals("module_date")) {
		        	clsModuleConfig.ModuleDate = buf.toString().trim();     
		            buf.setLength(0);     
		        }    
		        
		        else if (localName.equals("accle_freq")) {
		        	clsModuleConfig.AccFreq = buf.toString().trim();     
		            buf.setLength(0);     
		        }
		        
		        else if (localName.equals("force_update")) {
		        	clsModuleConfig.Force_update = buf.toString().trim();     
		            buf.setLength(0);     
		        }
		        
		        else if (localName.equals("view")) {
		        	// The view is added at its end tag, so it already holds every button collected
		        	// inside it.
		        	clsModuleConfig.lViewData.add(clsViewData);
		        	b_view = false;
		        }
		        
		        else if (localName.equals("button_list")) {
		        	b_button_list = false;
		        }
		    }

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// A parser may deliver one text node in several calls, so each chunk is appended
				// rather than assigned.
				buf.append(ch, start, length); 
			}      
	
    
	}
}
