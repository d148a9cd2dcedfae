/*
 * Keeps two maps from a group key to a Hashtable of content key to the time in milliseconds it was
 * recorded. groups holds the live members. refurbishGroups holds copies taken when a group is
 * flushed, plus a "created" entry with the copy time. The no-argument setEntryGroup reads the
 * contentKey and groupKey fields, so the two-argument setter assigns them first. The mutating
 * methods are synchronized on the instance, but the getters are not, and they return the stored
 * Hashtable itself rather than a copy.
 */
package com.pelviria.cache.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class EntryGroup implements Serializable {
	private static final long serialVersionUID = 3546198636668504333L;
	private boolean  wasFlushed=false;

public EntryGroup(String contentKey,String groupKey) {
	this.contentKey=contentKey;
	this.groupKey=groupKey;
	 setEntryGroup();	
}
  public EntryGroup(){
	  groups = new HashMap();
	  refurbishGroups = new HashMap();
  }
  
  public synchronized void remove(String groupKey) {		
	  groups.remove(groupKey);
	}
  
  /**
   * Returns null when no member was ever recorded for groupKey.
   */
  public Hashtable getEntryGroup(String groupKey) {
		if (groups == null) 
		  groups = new HashMap();
		return (Hashtable) groups.get(groupKey);
	}
  public Hashtable getRefurbishGroups(String groupKey) {
		if (refurbishGroups == null) 
			refurbishGroups = new HashMap();
		return (Hashtable) refurbishGroups.get(groupKey);
	}
  public synchronized Hashtable setEntryGroup(String contentKey, String groupKey) {
		this.contentKey = contentKey;
		this.groupKey = groupKey;
		setEntryGroup();
		return (Hashtable) groups.get(groupKey);
	}
public synchronized void setEntryGroup() {
	if (groups == null) {
		    groups = new HashMap();
	}
	Hashtable group = (Hashtable) groups.get(groupKey);
		if (group == null) {
			group = new Hashtable();
		}
		// Re-adding an existing content key only refreshes its timestamp; a Hashtable rejects a
		// null contentKey with NullPointerException.
		group.put(contentKey, System.currentTimeMillis());
		groups.put(groupKey, group);
  }
  
  public synchronized Hashtable updateEntryGroup(String contentKey, String groupKey, boolean wasFlushed) {
		Hashtable group = getEntryGroup(groupKey);
		// Only a flushed, non-empty group is copied. For members {a,b} with contentKey a, the
		// refurbish table gains b and "created". In every other case the call only returns the
		// current table, which may be null.
		if (wasFlushed && group != null && !group.isEmpty()) {
        Hashtable refurbishGroup=getRefurbishGroups(groupKey);
        if(refurbishGroup==null){
          refurbishGroup=new Hashtable();
        }
			refurbishGroup.putAll(group);
			refurbishGroup.remove(contentKey);
			refurbishGroup.put("created", System.currentTimeMillis());
			refurbishGroups.put(groupKey, refurbishGroup);
		}
		return (Hashtable) refurbishGroups.get(groupKey);
	}
  public synchronized Hashtable removeRefurbishGroupsByKey(String contentKey, String groupKey) {
        Hashtable refurbishGroup=getRefurbishGroups(groupKey);
        if(refurbishGroup==null){
          refurbishGroup=new Hashtable();
        }
        refurbishGroup.remove(contentKey);
	    // Returns the previous mapping: the same table when one already existed, and null when it
	    // was just created.
	    return (Hashtable) refurbishGroups.put(groupKey, refurbishGroup);
	}
  public synchronized Hashtable putRefurbishGroupsByKey(String contentKey, String groupKey) {
    Hashtable refurbishGroup=getRefurbishGroups(groupKey);
    if(refurbishGroup==null){
      refurbishGroup=new Hashtable();
    }
    refurbishGroup.put(contentKey, System.currentTimeMillis());
    refurbishGroup.put("created", System.currentTimeMillis());
    return (Hashtable) refurbishGroups.put(groupKey, refurbishGroup);
  }
  protected String contentKey;
  protected String groupKey;
  protected HashMap groups = new HashMap();
  protected HashMap refurbishGroups = new HashMap();
}
