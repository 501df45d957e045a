/*
 * Keeps a thread-safe list of globe controls and finds the one whose native pointer matches a
 * given value.
 */
package com.SolneVia.Globe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LSJControlManager
{
	private List<LSJGlobeControl> controlList = null;
	
	public LSJControlManager()
	{
		controlList = Collections.synchronizedList(new ArrayList<LSJGlobeControl>());
	}
	
	void AddControl(LSJGlobeControl Showcontrol)
	{
		synchronized (controlList)
		{
			controlList.add(Showcontrol);
		}
	}
	
	LSJGlobeControl FindControlByInnerPointer(long value)
	{
		// Iterating a synchronized list still needs a lock on the list itself. The first match
		// wins, and no match returns null.
		synchronized (controlList)
		{
			Iterator<LSJGlobeControl> iter = controlList.iterator();
			while (iter.hasNext())
			{
				LSJGlobeControl value0 = iter.next();
				if (((LSJGlobeControl) value0).isInnerPointer(value))
				{
					return value0;
				}
			}
			return null;
		}
	}
}
