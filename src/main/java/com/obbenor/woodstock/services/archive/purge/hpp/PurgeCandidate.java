package com.obbenor.woodstock.services.archive.purge.hpp;

import java.sql.Timestamp;
import java.util.Objects;

/********************************************************************
 * This class represents a document id that is a candidate for deletion.
 * The id may have an associated group id.   There can also be a date
 * associated with the candidate.
 */
public class PurgeCandidate
{
    /**
     * Both constructors overwrite this default, so id holds whatever the caller passed, null
     * included.
     */
    protected String id = "";
    protected String date = null;
    protected Timestamp dateTimeStamp = null;
    protected int groupId = -1;
    
    public PurgeCandidate(String id, String date, int groupId)
    {
        this.id = id;
        this.date = date;
        this.groupId = groupId;
    }
    
    public PurgeCandidate(String id, Timestamp ts, int groupId)
    {
        this.id = id;
        // ts must not be null. date keeps the Timestamp.toString form, yyyy-mm-dd hh:mm:ss with
        // fractional seconds.
        this.date = ts.toString();
        this.dateTimeStamp = ts;
        this.groupId = groupId;
    }

    public String getId()
    {
        return id;
    }

    public long getIdLong()
    {
        // Throws NumberFormatException if id is not a plain decimal long.
        return Long.parseLong(id);
    }
    
    
    public String getDate()
    {
        return date;
    }

    public int getGroupId()
    {
        return groupId;
    }
    
    public String toString()
    {
        return "ID: "+ id + " GroupID: " + groupId + " Date: " + date;
    }

    /**
     * Get the dateTimeStamp which is a Timestamp object version of date.
     * 
     * @return Returns the dateTimeStamp.
     */
    public Timestamp getDateTimeStamp() {
        return dateTimeStamp;
    }

    public void setDateTimeStamp(Timestamp ts)
    {
        // date is not updated here, so date and dateTimeStamp can disagree afterwards.
        this.dateTimeStamp = ts;
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof PurgeCandidate) && equals((PurgeCandidate) o);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, date, groupId);
    }

	public boolean equals(PurgeCandidate pc)
    {
        boolean retVal = false;
        if(pc==null)
            retVal = false;
        else if(Objects.equals(this.id, pc.id)&&(this.groupId==pc.groupId)&&
                ((this.date==null && pc.date==null)||(this.date!=null && this.date.equals(pc.date))))
            retVal = true;
        
        return retVal;        
    }
	
}
