/*
 * Parses separator-joined key/value lines into a map, writes them back, and looks entries up by
 * key or by position. All three fields are static, so every instance shares one map and one pair
 * of separators. Each constructor call replaces that map and resets the separators to "=" and
 * CRLF.
 */
package com.galterex.aiwi.UI.data;

import java.util.HashMap;
import java.util.Map;

public class SetupData
{
  static private String FieldSeperator;
  static private String LineSeperator;
  static private Map<String, String> m_List;
  
  public void Clear()
  {
    m_List.clear();
  }
  public void setLineSeperator(String sSepretor){ LineSeperator = sSepretor;}
  
  public void ParseData(String sData)
  {
    m_List.clear();
    // Both separators reach String.split as regular expressions. The -1 limit keeps trailing empty
    // fields, so "a=" stores key "a" with an empty value.
    String[] strAryLine = sData.split(LineSeperator, -1);
    int jCount = strAryLine.length; 
    for ( int j = 0; j < jCount; j ++ )
    {
      String sLine = strAryLine[j].trim();
      String[] strAryItem = sLine.split(FieldSeperator, -1);
      // Lines without a field separator, blank ones included, are skipped. For "a=b=c" only "b" is
      // kept, and a repeated key keeps its last value.
      if ( strAryItem == null || strAryItem.length < 2 ) continue;
      m_List.put( strAryItem[0], strAryItem[1] );
    }
  }

  
  public String GetResult()
  {
    String sRes = "";
    // Entries come out in HashMap order, not in the order they were parsed.
    for ( Map.Entry<String, String> eachMapItem : m_List.entrySet() )
    {
      if ( sRes.length() == 0 )
        sRes = eachMapItem.getKey() + FieldSeperator + eachMapItem.getValue();
      else
        sRes += LineSeperator + eachMapItem.getKey() + FieldSeperator + eachMapItem.getValue(); 
    }
    return sRes;
    
  }
  public int count()
  {
    return m_List.size();
  }
  public static String key( int index )
  {
    String sRes = "";
    int i = 0;
    // An index at or past the size, or a negative one, gives an empty string.
    if ( index < m_List.size() )
    {
      for (Map.Entry<String, String> eachMapItem : m_List.entrySet()) 
      {
        if ( i == index )
        {
          sRes = eachMapItem.getKey();
          break; 
        }
        i++;
      }
    }
    
    return sRes;
  }
  public static String value( int index )
  {
    String sRes = "";
    int i = 0;
    if ( index < m_List.size() )
    {
      for (Map.Entry<String, String> eachMapItem : m_List.entrySet()) 
      {
        if ( i == index )
        {
          sRes = eachMapItem.getValue();
          break; 
        }
        i++;
      }
    }
    
    return sRes;
  }
  public String value(String sKey)
  {
    String sRes = m_List.get(sKey); 
    return sRes;
  }
  public void changeValue(String sKey, String sVal)
  {
    m_List.put(sKey, sVal);
  }
  public void Add(String sKey, String sVal)
  {
    m_List.put(sKey, sVal);
  }
  public boolean IsExist(String sKey)
  {
    return m_List.containsKey(sKey);
  }
  public SetupData()
  {
    FieldSeperator = "=";
    LineSeperator = "\r\n";
    m_List = new HashMap<String,String>();
    m_List.clear();
  }
  

}
