/*
 * Activity group containing only a static GroupConnection field.
 */
package com.galterex.aiwi.UI;

import android.app.ActivityGroup;

public class GroupWelcome extends ActivityGroup {
	   public static GroupConnection group; 

}
