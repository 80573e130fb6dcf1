/*
 * Mutable record for one timed entry, created with its id, enabled set to 1 and every other field
 * zero or empty.
 */
package com.melvifen.timerunner;

public class TRItem
{
   public int    seconds;
   public int    color;
   public int    arrange;
   public int    id;
   public String name;
   public int    enabled;
   public int    vibration;
   public int    sound;
   
   public TRItem ( int nid )
   {
	   seconds = 0;
	   color = 0;
	   arrange = 0;
	   name = "";
	   id = nid;
	   enabled = 1;
	   vibration = 0;
	   sound = 0;
   }
   /**
    * Returns a field-by-field copy typed as Object, so callers must cast; the name String is
    * shared, not duplicated.
    */
   public Object GetClone()
   {
	   TRItem ti = new TRItem(id);
	   ti.seconds = seconds;
	   ti.color = color;
	   ti.arrange = arrange;
	   ti.name = name;
	   ti.enabled = enabled;
	   ti.vibration = vibration;
	   ti.sound = sound;
	   return ti;
   }
}
