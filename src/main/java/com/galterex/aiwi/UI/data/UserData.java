/*
 * Holds a user's profile and device fields as public strings and flags. Clear resets most of them
 * to empty or false but leaves UDIDs, AIWIMonth, AIWIMoney and MachineID as they are. setBirthday
 * keeps the raw birthday and fills year, month and day only for a strict yyyy/MM/dd date.
 */
package com.galterex.aiwi.UI.data;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserData
{
  public String osBOARD = "";
  public String osMODEL = "";
  public String UserID = "";
  public String Password = "";
  public String MACAddress = "";
  public String FirstName = "";
  public String LastName = "";
  public String Age = "";
  public String RegisterDateTime = "";
  public boolean IsLoginSuccess = false;
  public String Birthday = "";
  public String Country = "";
  public String Sex = "";
  public String Birthday_Year = "";
  public String Birthday_Month = "";
  public String Birthday_Day = "";
  public String UDIDs = "";
  public boolean AIWIMonth =false;
  public int  AIWIMoney = 0;
  public boolean IsDeviceFull = false;
  public String MachineID = "";
  
  public void Clear()
  {
    UserID = "";
    Password = "";
    MACAddress = "";
    FirstName = "";
    LastName = "";
    Age = "";
    RegisterDateTime = "";
    IsLoginSuccess = false;
    Birthday = "";
    Country = "";
    Sex = "";
    Birthday_Year = "";
    Birthday_Month = "";
    Birthday_Day = "";
    IsDeviceFull = false;
    osBOARD = "";
    osMODEL = "";
  }
  
  public UserData()
  {
    osBOARD = "";
    osMODEL = "";
  }
  public void setBirthday(String sBirthday)
  {
    // Control characters such as a trailing CR or LF are removed first, so the length check below
    // sees only the visible text.
    Birthday = sBirthday.replaceAll("\\p{Cntrl}", "");
    Birthday_Year = "";
    Birthday_Month = "";
    Birthday_Day = "";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    sdf.setLenient(false);
    ParsePosition pos = new ParsePosition(0);
    try
    {    
      // Non-lenient parsing rejects dates like 2001/02/30, and the index check rejects text after
      // a valid date. In both cases the three parts stay empty.
      if (sdf.parse(Birthday, pos) == null || pos.getIndex() < Birthday.length())
        return;
      String[] sAryItem = Birthday.split("/", -1);
      if ( sAryItem.length == 3)
      {
      Birthday_Year =sAryItem[0];
      Birthday_Month = sAryItem[1];
      Birthday_Day = sAryItem[2];
      }
    }
    catch(Exception e){}
  }

}
