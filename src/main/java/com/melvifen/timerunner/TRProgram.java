/*
 * Mutable record for one program: the constructor stores the given id and sets every other number
 * to zero and every string to empty.
 */
package com.melvifen.timerunner;

public class TRProgram
{
   public int    repeat;
   public int    sound;
   public int    vibration;
   public int    id;
   public String name;
   public String info;
   public String time;
   public int    repeatCount;
   
   public TRProgram ( int nid )
   {
	   repeat = 0;
	   sound = 0;
	   vibration = 0;
	   name = "";
	   info = "";
	   time = "";
	   repeatCount = 0;
	   id = nid;
   }
}
