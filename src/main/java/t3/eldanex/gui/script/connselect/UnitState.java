/*
 * Holds one unit's saved state: its unit map, its number, and whether it is open and its tab
 * selected. It converts to and from a map under four fixed keys.
 */
package t3.eldanex.gui.script.connselect;

import java.util.HashMap;
import java.util.Map;

class UnitState 
{
	Map unitMap;
	int unitNumber;
	boolean isUnitOpen;
	boolean isTabSelected;

	public UnitState( Map unitMap, int unitNumber, boolean isUnitOpen, boolean isTabSelected ) 
	{
		this.unitMap = unitMap;
		this.unitNumber = unitNumber;
		this.isUnitOpen = isUnitOpen;
		this.isTabSelected = isTabSelected;
	}

	public Map toMap() 
	{
		Map map = new HashMap();
		
		map.put( "unitMap", this.unitMap );
		map.put( "unitNumber", this.unitNumber );
		map.put( "isUnitOpen", this.isUnitOpen );
		map.put( "isTabSelected", this.isTabSelected );
		
		return map;
	}

	public static UnitState fromMap( Map map ) 
	{
		// fromMap needs all four keys. A missing unitNumber, isUnitOpen or isTabSelected unboxes
		// null and throws NullPointerException, and a value of the wrong type throws
		// ClassCastException.
		Map unitMapValue = (Map) map.get( "unitMap" );
		int unitNumberValue = (int) map.get( "unitNumber" );
		boolean isUnitOpenValue = (boolean) map.get( "isUnitOpen" );
		boolean isTabSelectedValue = (boolean) map.get( "isTabSelected" );
	
		return new UnitState(unitMapValue, unitNumberValue, isUnitOpenValue, isTabSelectedValue);
	}

}
