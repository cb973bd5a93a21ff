package com.obbenor.woodstock.translator.storage;

import com.obbenor.woodstock.translator.translationobject.StorageGroupInfo;
import com.obbenor.woodstock.translator.translationobject.StorageSystemInfo;
import com.obbenor.woodstock.translator.util.DataConverter;
import com.obbenor.woodstock.translator.util.TwoObjectKey;
import com.obbenor.woodstock.translator.util.Util;
import com.obbenor.woodstock.translator.util.VectorLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class StorageSystem
{

    /**
     * Phase values run from INIT = 0 to POST_SESSION = 4; setPhase accepts any int and checks none
     * of them.
     */
    public static final int INIT = 0;

    public static final int PRE_SESSION = 1;

    public static final int INPUT = 2;

    public static final int OUTPUT = 3;

    public static final int POST_SESSION = 4;

    // Used to hold all the information for the temporary storage location.
    private TemporaryStore temporaryStore;

    // The group table to hold all the GroupStores.
    private GroupTable groups;

    // Information about this storage system.
    private StorageSystemInfo systemInfo;

    /*
     * Is used to represent the phase of Storage System being used.
     */
    private int phase;

    //whether or not to use BigDecimal to represent numeric values
    private boolean useBigDecimal = false;

    //whether or not to maintain a Map of all field name / value pairs
    private boolean maintainFieldNameValueMap = false; // off by default

    /**
     * Maintain different information from the map in order to support HIPAA
     * maps.
     */
    private boolean isMaintainFieldLocationsForHIPAA = false;

    //field name / value pair map from input file
    private Map<TwoObjectKey, FieldLocation> fieldNameValueMap = null;

    //group count information for HIPAA Definition Language
    private Map<String, Integer> groupCountsMap = null;

    /**
     * Element i holds the block id for line i + 1, as filled by setBlockIDForLineNumbers.
     */
    private List<String> blockNamesByLineNumber = new ArrayList<String>();
    
    public void addSegmentCountByName(String key, int value)
    {
      // Before maintainFieldNameValueMap creates the map, and for a null key, the count is
      // silently dropped.
      if (( segmentCountByName != null ) && ( key != null ))
      {
        segmentCountByName.put( key, value);
      }
    }
    
    public int getSegmentCountByName(String key)
    {
      // -1 is returned for a null key, an unknown key, or when counts are not being kept.
      int segmentCount = -1;
      if (( segmentCountByName != null ) && ( key != null))
      {
        if (segmentCountByName.containsKey(key))
        {
          segmentCount = segmentCountByName.get(key);
        }
      }
      return segmentCount;
    }
    
    public void resetSegmentCountByName()
    {
      // Does nothing until maintainFieldNameValueMap has created the map.
      if (segmentCountByName != null)
      {
        segmentCountByName.clear();
      }
    }

    //map of segment block names to segment counts
    private Map<String, Integer> segmentCountByName = null;

    //encoding to be used by this StorageSystem and parts that belong to it
    private String encoding;

    // Wildcard block tags, accessed from the head or the tail of the list.
    private List<String> wildcardBlockTags = new LinkedList<String>();

    public void addTagToWildcardMatchList(String tag)
    {
        // Tags are appended at the tail; null and duplicates are accepted.
        wildcardBlockTags.add(tag);
    }

    public String getWildcardMatchListHead(boolean removeFromList)
    {
        // A null tag can be added, so a null result does not by itself mean the list is empty.
        if (wildcardBlockTags.size() > 0)
        {
            if (removeFromList)
            {
                // Removing at index 0 of a LinkedList takes constant time, so the list can serve
                // as a queue.
                return wildcardBlockTags.remove(0); // pops off element 0
            } else
            {
                return wildcardBlockTags.get(0);
            }
        } else
        {
            return null; // there are no wildcard tags stored
        }
    }

    public String getWildcardMatchListTail(boolean removeFromList)
    {
        int size = wildcardBlockTags.size();
        if (size > 0)
        {
            if (removeFromList)
            {
                // Together with addTagToWildcardMatchList this gives stack order: the tag added
                // last comes off first.
                return wildcardBlockTags.remove(size - 1);
            } else
            {
                return wildcardBlockTags.get(size - 1);
            }
        } else
        {
            return null;
        }
    }

    public boolean isMaintainFieldNameValueMap()
    {
        return this.maintainFieldNameValueMap;
    }

    public boolean isMaintainFieldLocationsForHIPAA()
    {
        return this.isMaintainFieldLocationsForHIPAA;
    }

    /**
     * Automatically Maintain field location information for each field in the
     * data hierarchy.
     */
    public void maintainFieldNameValueMap()
    {
        this.maintainFieldNameValueMap(false);
    }

    /**
     * Starts maintaining field location information, optionally for HIPAA
     * maps. Creates new, empty maps.
     */
    public void maintainFieldNameValueMap(boolean isHIPAA)
    {
        // actual data
        this.fieldNameValueMap = new HashMap<TwoObjectKey, FieldLocation>();
        // boolean flags to be set
        this.maintainFieldNameValueMap = true;
        // HIPAA tracking is switched off by the no-argument overload and on only through this
        // argument.
        this.isMaintainFieldLocationsForHIPAA = isHIPAA;
        // special data HashMap
        groupCountsMap = new HashMap<String, Integer>();
        segmentCountByName = new HashMap<String, Integer>();
    }

    /**
     * Clears the Map containing field names, field values and occurrence
     * counts.
     */
    public void clearFieldNameValueMap()
    {
        // Only the field map is emptied; group counts, segment counts and both flags are left as
        // they are.
        if (this.fieldNameValueMap != null) this.fieldNameValueMap.clear();
    }

    public Map<TwoObjectKey, FieldLocation> getFieldValues()
    {
        return this.fieldNameValueMap;
    }

    public Map<String, Integer> getGroupCountsMap()
    {
        return this.groupCountsMap;
    }

    /**
     * Add a place in the hierarchy for a row and column combination for a key
     * and value.
     * 
     * @param name
     *        the field name
     * @param location
     *        information about the runtime state of this field.
     */
    public void addFieldLocation(String name, FieldLocation location)
    {
        // Requires maintainFieldNameValueMap to have been called; before that the map is null and
        // this throws NullPointerException. A second location with the same name and Index
        // replaces the first.
        TwoObjectKey pair = new TwoObjectKey(name, location.getIndex());
        fieldNameValueMap.put(pair, location);
    }

    /**
     * Returns the main store value of the named field at the given occurrence
     * counts as a String, or null if it is not known or not set.
     * 
     * @param fieldName
     *        the field name
     * @param occurrenceCounts
     *        the occurrence counts making up the Index
     * @return the field value, or null
     */
    public String getFieldValue(String fieldName, int[] occurrenceCounts)
    {
        if (fieldNameValueMap != null)
        {
            // The lookup finds a location only if the Index built from these counts equals the one
            // stored by addFieldLocation.
            Index index = getIndexFromOccurrenceCounts(occurrenceCounts);
            TwoObjectKey pair = new TwoObjectKey(fieldName, index);
            FieldLocation fieldLocation = this.fieldNameValueMap.get(pair);
            if (fieldLocation != null)
            {
                // Reads the main store directly, so a value held only in the temporary store is
                // not seen.
                Object mainStoreField = this.getFieldInMainStore(
                    fieldLocation.getGroupId(),
                    index,
                    fieldLocation.getFieldId());
                if (mainStoreField != null)
                {
                    return mainStoreField.toString();
                } else
                {
                    return null;
                }
            } else
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    private Index getIndexFromOccurrenceCounts(int[] occurrenceCounts)
    {
        if (occurrenceCounts == null)
        {
            // A null array is treated as no occurrence counts at all.
            occurrenceCounts = new int[0];
        }
        return Index.fromIntArray(occurrenceCounts);
    }

    /**
     * Sets the phase of the storage system to be one of the following: INIT,
     * PRE_SESSION, INPUT, OUTPUT, POST_SESSION
     * 
     * @param phase
     *        the new phase
     */
    public void setPhase(int phase)
    {
        // Not checked against the phase constants.
        this.phase = phase;
    }

    /**
     * Returns the current phase of the storage system.
     * 
     * @return the current phase
     */
    public int getPhase()
    {
        return phase;
    }

    /**
     * Returns <code>true</code> if this <code>StorageSystem</code> is using
     * <code>java.math.BigDecimal</code> for its numeric implementation.
     * 
     * @return <code>true</code> if this <code>StorageSystem</code> is using
     *         <code>java.math.BigDecimal</code>.
     */
    public boolean isUsingBigDecimal()
    {
        return this.useBigDecimal;
    }

    /**
     * Set whether to use <code>java.math.BigDecimal</code> for this
     * <code>StorageSystem</code>.
     * 
     * @param needBigDecimal
     *        whether to use <code>java.math.BigDecimal</code> for this
     *        <code>StorageSystem</code>.
     */
    public void setUseBigDecimal(boolean needBigDecimal)
    {
        this.useBigDecimal = needBigDecimal;
    }

    /**
     * Creates a new storage system with the given values to enforce.
     * 
     * @param maxFields
     *        the maximum fields a group can hold
     * @param maxGroups
     *        the maximum number of groups
     * @param manifestGetFieldBugFor2x
     *        true if the buggy functionality for 2.x manifests should be kept
     * @param largeFileSupport
     *        true if large file support is enabled
     * @param maxDepth
     *        the maximumDepth of the group hierarchy
     */
    public StorageSystem(
        int maxFields,
        int maxGroups,
        boolean manifestGetFieldBugFor2x,
        boolean largeFileSupport,
        byte maxDepth)
    {
        temporaryStore = new TemporaryStore(maxFields);
        // Runs before setUseBigDecimal can be called, so the group table built here always gets
        // the initial false; only reinitialize passes a value set later.
        groups = new GroupTable(this, maxGroups, manifestGetFieldBugFor2x, largeFileSupport, maxDepth, useBigDecimal);
    }

    /*
     * Constructor used to be able to define a different encoding.
     */
    public StorageSystem(
        int maxFields,
        int maxGroups,
        boolean manifestGetFieldBugFor2x,
        boolean largeFileSupport,
        byte maxDepth,
        String enc)
    {
        // The encoding is applied only after the delegating constructor has built the group table;
        // the temporary store is not given it.
        this(maxFields, maxGroups, manifestGetFieldBugFor2x, largeFileSupport, maxDepth);
        this.encoding = enc;
        if (this.groups != null)
        {
            this.groups.setEncoding(enc);
        }
    }

    /**
     * Can be used to reset the storage system to be a new one.
     * 
     * @param maxFields
     *        the maximum fields a group can hold
     * @param manifestGetFieldBugFor2x
     *        true if the buggy functionality for 2.x manifests should be kept
     * @param largeFileSupport
     *        true if large file support is enabled
     * @param maxGroups
     *        the maximum number of groups
     * @param maxDepth
     *        the maximum depth of the group hierarchy
     */
    public void reinitialize(
        int maxFields,
        int maxGroups,
        boolean manifestGetFieldBugFor2x,
        boolean largeFileSupport,
        byte maxDepth)
    {
        // The old stores are emptied before being replaced, not just dropped.
        if (temporaryStore != null)
        {
            temporaryStore.clearData();
            temporaryStore = null;
        }
        if (groups != null)
        {
            groups.clear();
            groups = null;
        }
        // Phase returns to INIT. System info, encoding, the field map, wildcard tags and block
        // names are kept, and the new group table is built without the stored encoding.
        temporaryStore = new TemporaryStore(maxFields);
        groups = new GroupTable(this, maxGroups, manifestGetFieldBugFor2x, largeFileSupport, maxDepth, useBigDecimal);
        phase = INIT;
    }

    /**
     * Sets a StorageSystemInfo.
     * 
     * @param ssi
     *        the systemInfo
     */
    public void setSystemInfo(StorageSystemInfo ssi)
    {
        systemInfo = ssi;
    }

    /**
     * Gets the systemInfo.
     * 
     * @return the systemInfo
     */
    public StorageSystemInfo getSystemInfo()
    {
        return systemInfo;
    }

    /**
     * Clears the storage system. This clears the group table and the temporary
     * store and releases them along with the system information.
     */
    public void clear()
    {
        // After this, groups and temporaryStore are null, and every method that uses them throws
        // NullPointerException until reinitialize is called. Encoding and the field map are kept.
        if (groups != null)
        {
            groups.clear();
        }
        if (temporaryStore != null)
        {
            temporaryStore.clearData();
        }
        groups = null;
        temporaryStore = null;
        if (this.systemInfo != null)
        {
            this.systemInfo = null;
        }
    }

    /**
     * Given an array of storage group information, all the groups are then
     * created. When each group is created, the information for its fields are
     * given as well.
     * 
     * @param sgi
     *        an array of storage group information
     */
    public void createStorageGroups(StorageGroupInfo[] sgi)
    {
        // The whole array goes to the group table before any single group is set; a null array
        // throws NullPointerException.
        groups.setStorageGroupInfo(sgi);
        int len = sgi.length;
        for (int i = 0; i < len; i++)
        {
            setGroup(sgi[i]);
        }

    }

    /**
     * Given a single group information, a group is then created. Along with the
     * group information, all the fields information are given so the group can
     * then be created.
     * 
     * @param sgi
     *        storage group information
     */
    public void setGroup(StorageGroupInfo sgi)
    {
        groups.setGroup(sgi);
    }

    /**
     * Sets the size for the temporary storage holder.
     * 
     * @param size
     *        the size for the temporary storage holder
     */
    public void setTemporaryStoreSize(int size)
    {
        // Throws NullPointerException after clear() until reinitialize is called.
        temporaryStore.setCurrentSize(size);
    }

    /**
     * Returns the name of the group with the matching id.
     * 
     * @param id
     *        the group id
     * @return the group's name
     */
    public String getGroupName(int id)
    {
        return groups.getGroupName(id);
    }

    /**
     * Returns the size of the temporary storage holder.
     * 
     * @return the size of the temporary storage holder
     */
    public int getTemporaryStoreSize()
    {
        return temporaryStore.getCurrentSize();
    }

    /**
     * Gives an index into the temporary storage for the field and its
     * information, including the group it will be persisted to.
     * 
     * @param temporaryId
     *        the index into the temporary store
     * @param groupId
     *        the id of the group it will be persisted to.
     * @param fieldId
     *        the id of the field
     * @param maxRepeat
     *        the maximum repeat of the field to be cached
     * @param name
     *        the field name
     */
    public void useTemporaryField(int temporaryId, int groupId, int fieldId, int maxRepeat, String name)
    {
        temporaryStore.useField(temporaryId, groupId, fieldId, maxRepeat, name);
    }

    /**
     * Move the temporary fields into the main storage table.
     * 
     * @param index
     *        the index that everything is to be added on.
     */
    public void persistTemporaryStoreToMainStore(Index index)
    {
        temporaryStore.persistToMainStore(groups, index);
    }

    /**
     * Tests the main store for the temporary store's fields at the given
     * Index.
     * 
     * @param index
     *        the Index to test
     * @return the result of the test
     */
    public boolean testMainStoreForTemporaryStore(Index index)
    {
        return temporaryStore.testMainStore(groups, index);
    }

    /**
     * Will look for the indices in the temporary store that is associated with
     * the persistent groupId and fieldId. If not found, -1 will be returned.
     * 
     * @param groupId
     *        the group's id
     * @param fieldId
     *        the field's id
     */
    public int searchTemporaryStore(int groupId, int fieldId)
    {
        // Returns -1 when no temporary slot is linked to this group and field.
        return temporaryStore.searchForPersistantIds(groupId, fieldId);
    }

    /**
     * Gets the field as a Object. This will first search in the temporary
     * storage location, and then if nothing is found, get it from the main
     * store.
     * 
     * @param groupId
     *        the group's id
     * @param index
     *        the index of the field to get
     * @param fieldId
     *        the field's id
     * @return the Object now after searching in both stores
     */
    public Object getFieldInStore(int groupId, Index index, int fieldId)
    {
        int temporaryId = this.searchTemporaryStore(groupId, fieldId);

        // -1 means the field has no slot in the temporary store; any field that has one is always
        // read from there, never from the main store.
        if (temporaryId == -1)
        {
            return this.getFieldInMainStore(groupId, index, fieldId);
        } else
        {
            return this.getFieldInTemporaryStore(temporaryId);
        }
    }

    /**
     * Sets the field in the appropriate store. This will first search in the
     * temporary storage location, and then if nothing is found, set it in the
     * main store.
     * 
     * @param groupId
     *        the group's id
     * @param index
     *        the index of the field to set
     * @param fieldId
     *        the field's id
     * @param value
     *        the Object to change it to
     */
    public void setFieldInStore(int groupId, Index index, int fieldId, Object value)
    {
        // Same routing as getFieldInStore: a cached field is set only in its temporary slot and
        // the Index is ignored.
        int temporaryId = this.searchTemporaryStore(groupId, fieldId);
        if (temporaryId == -1)
        {
            this.setFieldInMainStore(groupId, index, fieldId, value);
        } else
        {
            this.setFieldInTemporaryStore(temporaryId, value);
        }
    }

    /**
     * Sets the field in the appropriate store. This will first search in the
     * temporary storage location, and then if nothing is found, set it in the
     * main store and commit it there.
     * 
     * @param groupId
     *        the group's id
     * @param index
     *        the index of the field to set
     * @param fieldId
     *        the field's id
     * @param value
     *        the Object to change it to
     */
    public void setFieldInStoreAndCommitIt(int groupId, Index index, int fieldId, Object value)
    {
        int temporaryId = this.searchTemporaryStore(groupId, fieldId);
        if (temporaryId == -1)
        {
            // A field with a temporary slot is only set in the temporary store; nothing is
            // committed on that path.
            this.setFieldInMainStoreAndCommitIt(groupId, index, fieldId, value);
        } else
        {
            this.setFieldInTemporaryStore(temporaryId, value);
        }
    }

    /**
     * Allows for direct access to the main storage system without having to go
     * through the temporary storage location.
     * 
     * @param groupId
     *        the group's id
     * @param index
     *        the index of the field to get
     * @param fieldId
     *        the field's id
     * @return the Object in the main store
     */
    public Object getFieldInMainStore(int groupId, Index index, int fieldId)
    {
        return groups.getGroupValue(groupId, index, fieldId);
    }

    /**
     * Allows for direct access to the main storage system without having to go
     * through the temporary storage location.
     * 
     * @param groupId
     *        the id of the group
     * @param index
     *        the index of the field to set
     * @param fieldId
     *        the id of the field
     * @param value
     *        the Object to change it to in the main storage
     */
    public void setFieldInMainStore(int groupId, Index index, int fieldId, Object value)
    {
        groups.setGroupValue(groupId, index, fieldId, value);
    }

    /**
     * Allows for direct access to the main storage system without having to go
     * through the temporary storage location, committing the change.
     * 
     * @param groupId
     *        the id of the group
     * @param index
     *        the index of the field to set
     * @param fieldId
     *        the id of the field
     * @param value
     *        the Object to change it to in the main storage
     */
    public void setFieldInMainStoreAndCommitIt(int groupId, Index index, int fieldId, Object value)
    {
        groups.setGroupValueAndCommitIt(groupId, index, fieldId, value);
    }

    /**
     * This directly accesses the temporary storage space at the given index.
     * 
     * @param temporaryId
     *        the index of the field's contents in the temporary store
     * @return the Object in the temporary store
     */
    public Object getFieldInTemporaryStore(int temporaryId)
    {
        return temporaryStore.getField(temporaryId);
    }

    /**
     * This directly sets the temporary storage space at the given index.
     * 
     * @param temporaryId
     *        the index of the field's contents in the temporary store
     * @param value
     *        the Object to change it to
     */
    public void setFieldInTemporaryStore(int temporaryId, Object value)
    {
        temporaryStore.setField(temporaryId, value);
    }

    /**
     * This directly accesses the temporary storage space at the given index and
     * repeat.
     * 
     * @param temporaryId
     *        the index of the field's contents in the temporary store
     * @param repeat
     *        the repeat of the field
     * 
     * @return the Object in the temporary store
     */
    public Object getFieldInTemporaryStore(int temporaryId, int repeat)
    {
        return temporaryStore.getField(temporaryId, repeat);
    }

    /**
     * This directly sets the temporary storage space at the given index and
     * repeat.
     * 
     * @param temporaryId
     *        the index of the field's contents in the temporary store
     * @param repeat
     *        the repeat of the field
     * @param value
     *        the Object to change it to
     */
    public void setFieldInTemporaryStore(int temporaryId, int repeat, Object value)
    {
        temporaryStore.setField(temporaryId, repeat, value);
    }

    /**
     * This sets the current max repeat for a given field in the temporary
     * store.
     * 
     * @param temporaryId
     *        the index of the field's contents in the temporary store
     * @param repeat
     *        the repeat of the field
     */
    public void setFieldRepeatCountInTemporaryStore(int temporaryId, int repeat)
    {
        temporaryStore.setFieldRepeatCount(temporaryId, repeat);
    }

    /**
     * Returns how many groups below the given group the currently given group
     * has.
     * 
     * @param id
     *        the group id
     * @param depth
     *        the desired depth for groups to be found under id
     * @param index
     *        an Index given to tell where to count information
     * @return the number of group instances below the index
     */
    public int countGroupInstances(int id, int depth, Index index)
    {
        return groups.countGroupInstances(id, depth, index);
    }

    public int countGroupInstances( int groupId, int depth, int[] occurrenceCounts  )
    {
      // Group id -1 counts as zero instances without consulting the group table. A null
      // occurrenceCounts is not replaced with an empty array here as it is in
      // getIndexFromOccurrenceCounts.
      return groupId == -1 ? 0 : groups.countGroupInstances( groupId, depth, Index.fromIntArray( occurrenceCounts ) );
    }

    /**
     * Deletes the group at the given Index, and reloads the temporary storage
     * from the main store using the current Index.
     * 
     * @param id
     *        the group id
     * @param index
     *        the index to delete
     * @param currentIndex
     *        the index that is currently be accessed
     */
    public void deleteGroup(int id, Index index, Index currentIndex)
    {
        groups.deleteGroupInstance(id, index);
        // The delete must come first so the reload copies the post-delete contents of the main
        // store into the temporary store.
        temporaryStore.reloadFromMainStore(groups, id, index, currentIndex);
    }

    public void deleteGroup(int groupId, int[] occurrenceCounts)
    {
        // Passes a null current Index to the reload.
        this.deleteGroup(groupId, Index.fromIntArray(occurrenceCounts), null);
    }

    /**
     * Sorts the group at the given Index according to the information given in
     * the VectorLight.
     * 
     * @param id
     *        the group's id
     * @param index
     *        the Index to sort under
     * @param sortFields
     *        information about the fields to sort by
     * @param converter
     *        the DataConverter to use to parse the SortFields
     */
    public void sortGroup(int id, Index index, VectorLight sortFields, DataConverter converter)
    {
        groups.sortGroup(id, index, sortFields, converter);
    }

    /**
     * Collates the information between a master group and a detail group.
     * 
     * @param masterId
     *        the master Group
     * @param masterIndex
     *        the Index of the instance the group masterId is at
     * @param detailId
     *        the detail Group
     * @param detailIndex
     *        the Index of the instance the group detailId is at
     * @param collateFields
     *        information about the fields to collate by
     * @param resultId
     *        the group to use as the destination
     * @param converter
     *        the DataConverter to use to parse the CollateFields
     */
    public void collateGroups(
        int masterId,
        Index masterIndex,
        int detailId,
        Index detailIndex,
        VectorLight collateFields,
        int resultId,
        DataConverter converter)
    {
        groups.collateGroups(masterId, masterIndex, detailId, detailIndex, collateFields, resultId, converter);
    }

    /**
     * Tests if a field at the given id and Index exists.
     * 
     * @param groupId
     *        the group's id
     * @param index
     *        the Index to test within the group's instances
     * @param fieldId
     *        the field's id
     * 
     * @return true if the field at the index exists and false otherwise
     */
    public boolean testField(int groupId, Index index, int fieldId)
    {
        return groups.testFieldInstance(groupId, index, fieldId);
    }

    /**
     * Clears and resets the temporary storage location. This resets the indexes
     * to all new where they wont be connected to any previous field metadata.
     */
    public void newTemporaryStoreAssociations()
    {
        temporaryStore.newAssociations();
    }

    /**
     * Clears the data from the temporary storage location.
     */
    public void clearTemporaryStoreData()
    {
        temporaryStore.clearData();
    }

    /**
     * Commits the data for a certain group.
     * 
     * @param index
     *        the index to commit
     * @param groupId
     *        the group id to commit
     * @param groupName
     *        the name of the group
     */
    public void commitGroupInstance(Index index, int groupId, String groupName)
    {
        groups.commitGroupData(groupId, index);
    }

    /**
     * Clear a group Instance
     * 
     * @param index
     *        the index to delete
     * @param groupId
     *        the group id to delete
     */
    public void clearGroupInstance(Index index, int groupId)
    {
        // Group id 0 is never cleared; the call returns without touching the group table.
        if (groupId == 0) return;

        groups.clearGroupData(groupId, index);
    }

    /**
     * The number of page out operations that happened on this storage system.
     * 
     * @return the number of page outs it took to remove data from memory
     */
    public long getPagedOutCount()
    {
        return groups.getPagedOutCount();
    }

    /**
     * The number of page in operations that happened on this storage system.
     * 
     * @return the number of page ins it took to get data into memory
     */
    public long getPagedInCount()
    {
        return groups.getPagedInCount();
    }

    /**
     * The number of intermediate sort operations that happened on this storage
     * system.
     * 
     * @return the number of sorts it took to create a correct order for the
     *         data in the group during a sort.
     */
    public long getSortCount()
    {
        return groups.getSortCount();
    }

    /**
     * Associates blockID string with an input or output line number.
     * 
     * @param recordIDString
     *        the block id
     * @param lineNumber
     *        the last line number to associate it with
     */
    public void setBlockIDForLineNumbers(String recordIDString, int lineNumber)
    {
        // Pads the list up to lineNumber with this id, so each call labels only lines not yet
        // labelled. With 3 entries, ("B", 5) adds "B" for lines 4 and 5; a lineNumber of 3 or less
        // changes nothing, so calls must come in rising line order.
        while ( blockNamesByLineNumber.size() < lineNumber )
        {
            blockNamesByLineNumber.add(recordIDString);
        }
    }

    /**
     * Indexed from 1.
     * 
     * @param lineNumber
     *        the line number
     */
    public String getBlockIDForLineNumber(int lineNumber)
    {
        // Line 1 reads element 0. A line number below 1 or past the last one recorded throws
        // IndexOutOfBoundsException.
        return blockNamesByLineNumber.get(lineNumber - 1);
    }
    
    /**
     * Get the total number of Bytes written to disk.
     */
    public long getTotalBytesWrittenToDisk()
    {
      // Both totals are read through static methods, so the sum covers every storage system in the
      // JVM, not just this one.
      return VirtualGroupStore.getTotalBytesWrittenToDisk() + DiskHashMap.getTotalBytesWrittenToDisk();
    }

    /**
     * Used to set encoding value into this StorageSystem and its related parts.
     */
    public void setEncoding(String enc)
    {
        // Only the stored value changes; use setGroupEncoding to pass an encoding to the group
        // table.
        this.encoding = enc;
    }
    
    /*
     * The 2nd parameter also sets the encoding for the
     * GroupStore in the GroupTable.
     */
    public void setGroupEncoding(String enc, boolean isSetGroupStore)
    {
        if (this.groups != null)
        {
            this.groups.setEncoding(enc);
        }
        
        // The GroupStore encoding changes only when asked; this.encoding is never changed by this
        // method.
        if ( isSetGroupStore )
        {
          this.groups.setGroupStoreEncoding(enc);
        }
    }

    /**
     * Returns the encoding associated with this StorageSystem, or null value if
     * not set.
     */
    public String getEncoding()
    {
        return this.encoding;
    }

    /**
     * Simple test method
     */
    public static void main(String[] args)
    {
        // Two fields per group, two groups, depth 1.
        StorageSystem ss = new StorageSystem(2, 2, false, false, (byte) 1);
        StorageGroupInfo test0 = new StorageGroupInfo(0, "Test0", -1, 0, 2, 100);
        ss.setGroup(test0);
        ss.setGroup(test0);
        ss.setTemporaryStoreSize(2);
        // Temporary slot 0 caches group 0, field 0 with one repeat, so "Hello" lands in the
        // temporary store while field 1, having no slot, is set in the main store.
        ss.useTemporaryField(0, 0, 0, 1, "name");
        ss.setFieldInStore(0, new Index(0), 0, "Hello");
        ss.setFieldInStore(0, new Index(0), 1, "World");
        // Expected output is "Hello World", one value read from each store.
        System.out.print(ss.getFieldInTemporaryStore(0) + " ");
        System.out.println(ss.getFieldInMainStore(0, new Index(0), 1));
        Util.exitForJVMBug();
    }

} // end: class StorageSystem
