/*
 * Groups isovalue subzones into one zone per ValuedColor and serves the union of all zones, both
 * as is and transformed by Situation.RETURNING_TRANSFORM. add merges a subzone into the zone whose
 * color equals the subzone's color, or starts a new zone, and then clears both cached unions. The
 * getters rebuild those unions lazily on the next request. All of this runs under a lock on the
 * zone list.
 */
package com.obtevel.gui.isovalue;

import com.obtevel.business.Situation;
import com.tscommon.Common;
import com.tscommon.SecureArea;
import com.tscommon.SmartList;

public class IsovalueZoneMap
{
    private final SmartList<IsovalueZone> isovalueZones;
    private SecureArea totalArea;
    private SecureArea returnedTotalArea;

    public IsovalueZoneMap()
    {
        isovalueZones = new SmartList<IsovalueZone>();
        totalArea = null;
        returnedTotalArea = null;
    }

    public void add(final IsovalueSubzone subzone)
    {
        synchronized(isovalueZones)
        {
            // This is a linear search for the first zone with an equal color. A new zone is only
            // made when none matches, so the list holds at most one zone per color.
            IsovalueZone foundIsovalueZone = null;

            for(final IsovalueZone isovalueZone : isovalueZones)
            {
                if(!isovalueZone.getValuedColor().equals(subzone.getValuedColor())) continue;
                foundIsovalueZone = isovalueZone;
                break;
            }

            if(foundIsovalueZone != null)
            {
                try
                {
                    foundIsovalueZone.add(new SecureArea(subzone));
                }
                catch(Exception ex)
                {
                    // A failed merge is logged and the subzone is dropped, but the cached unions
                    // are still cleared below.
                    Common.getLogger().warn("An area failed to be added in this map");
                }
            }
            else
            {
                isovalueZones.add(new IsovalueZone(subzone, subzone.getValuedColor()));
            }

            totalArea = null;
            returnedTotalArea = null;
        }
    }

    /**
     *@return the total area of this IsovalueZoneMap
    **/
    public SecureArea getTotalArea()
    {
        synchronized(isovalueZones)
        {
            if(totalArea != null) return totalArea;

            totalArea = new SecureArea();

            for(final SecureArea isovalueZone : isovalueZones)
            {
                // If adding one zone to the union fails, the failure is logged and that zone is
                // left out of the cached total.
                try
                {
                    totalArea.add(isovalueZone);
                }
                catch(Exception ex)
                {
                    Common.getLogger().warn("An area failed to be added is the total area");
                }
            }

            return totalArea;
        }
    }

    /**
     *@return the total area of this IsovalueZoneMap, in returning values
    **/
    public SecureArea getReturnedTotalArea()
    {
        // The untransformed total is fetched first. getTotalArea takes the same lock, which a Java
        // monitor lets the same thread enter again.
        final SecureArea totalArea = getTotalArea();

        synchronized(isovalueZones)
        {
            if(returnedTotalArea != null) return returnedTotalArea;

            returnedTotalArea = new SecureArea(totalArea.createTransformedArea(Situation.RETURNING_TRANSFORM));

            return returnedTotalArea;
        }
    }

    public IsovalueZone[] getIsovalueZones()
    {
        return isovalueZones.toArray(new IsovalueZone[isovalueZones.size()]);
    }
}
