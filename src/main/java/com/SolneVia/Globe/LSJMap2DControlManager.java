/*
 * Keeps a synchronized list of map controls and finds one either by its own native handle or by
 * the native handle of the LSJMap2D it holds.
 */
package com.SolneVia.Globe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LSJMap2DControlManager {

	private List<LSJMap2DControl> controlList = null;

	public LSJMap2DControlManager()
	{
		controlList = Collections.synchronizedList(new ArrayList<LSJMap2DControl>());
	}

	void AddControl(LSJMap2DControl control)
	{
		synchronized(controlList){
			controlList.add(control);
		}
	}
	
	LSJMap2DControl FindControlByInnerPointer(long inner_obj)
	{
		// The lookup holds the list's lock for the whole loop, because the synchronized wrapper
		// does not guard iteration by itself.
		synchronized(controlList){
			for(LSJMap2DControl control : controlList)
			{
				if(control.isInnerPointer(inner_obj))
					return control;
			}
		}
		return null;
	}
	
	LSJMap2DControl FindControlByMapInnerPointer(long inner_obj)
	{
		synchronized(controlList){
			for(LSJMap2DControl control : controlList)
			{
				LSJMap2D map2D = control.getMap2D();
				// Controls whose getMap2D returns null are skipped.
				if(map2D != null && map2D.isInnerPointer(inner_obj))
					return control;
			}
		}
		return null;
	}
}
