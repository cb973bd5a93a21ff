/*
 * Keeps the bookkeeping for one nesting level while a group's children are walked. This covers the
 * current child position, whether a match or rule run happened, a pair of parallel lists of
 * children that may be missing together with their indexes, any-order counters, and the state of
 * choice sets. initChoiceState runs whenever the group is set and splits the group's choice
 * children into sets, each ending at a child whose choice type is OPTIONAL_CHOICE.
 * addMatchedChoice and removeMatchedChoice mark or unmark a whole set through its closing object.
 * getUnmatchedChoiceList reports the closing objects of sets that were never matched, then resets
 * the choice state. The protected fields are read and written directly by GroupTraversal in the
 * same package.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;
import com.obbenor.woodstock.translator.util.LogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GroupState
{

    private GroupDataObject currentGroup;


    /**
     * Set back to 0 by GroupTraversal when the level is entered and at each new iteration.
     */
    protected int currentChild;


    /**
     * Set true on this level by GroupTraversal.nextIteration when a child level starts another
     * iteration; goUp forwards potentially missing children only while this is false.
     */
    protected boolean matchFound;
    
    protected boolean rulesRan;


    /**
     * Stays null until the first add, and is paired by position with
     * potentiallyMissingChildrenIndexes; the two lists are always added to, removed from and
     * cleared together.
     */
    protected List<DataObject> potentiallyMissingChildren;


    protected List<Index> potentiallyMissingChildrenIndexes;
    

    /**
     * GroupTraversal allocates this with the group's child count plus one slots, so a group with 4
     * children gets 5 counters.
     */
    protected int[] anyOrderChildOccurrences = null;
    

    protected int currentAnyStartChildIndex = -1;
    

    protected boolean inAnyOrderSet = false;
    

    protected boolean inAnyOrderSetReset = false;
    

    protected boolean lastObjectWasAnyOrder = false;
    

    /**
     * Maps each member of a choice set, including the closing object itself, to the closing
     * object, which stands for the whole set.
     */
    private Map<DataObject, DataObject> choiceDataObjectToLastDataObjectMap = new HashMap<DataObject, DataObject>();
    

    /**
     * Holds the closing objects of the sets in which at least one member has matched.
     */
    protected Set<DataObject> matchedDataObjectChoiceSet = new HashSet<DataObject>();
    

    /**
     * Lists the closing objects in child order, one per choice set.
     */
    private List<DataObject> choiceDataObjectEndList = new LinkedList<DataObject>();
    


    
    /**
     * With trace on, currentGroup must already be set, because the log message reads its name. The
     * list stores index.clone() rather than the caller's reference.
     */
    public void addPotentiallyMissingChild(DataObject child, Index index)
    {
        if (LogService.trace)
            LogService.trace(String.format(
                    "ADD_POTENTIALLY_MISSING_CHILD: Group %s, Child %s, Index %s.", currentGroup.getName(), child
                    .getName(), index.toString()));
        if (potentiallyMissingChildren == null)
            potentiallyMissingChildren = new ArrayList<DataObject>();
        if (potentiallyMissingChildrenIndexes == null)
            potentiallyMissingChildrenIndexes = new ArrayList<Index>();
        potentiallyMissingChildren.add(child);
        potentiallyMissingChildrenIndexes.add(index.clone());
    }


    
    /**
     * Walks by the size of children, so indexes must hold at least as many entries; otherwise
     * indexes.get throws.
     */
    public void addPotentiallyMissingChildren(List<DataObject> children, List<Index> indexes)
    {
        for (int i = 0, size = children.size(); i < size; i++)
            addPotentiallyMissingChild(children.get(i), indexes.get(i));
    }


    
    protected void removePotentiallyMissingChild(DataObject child)
    {
        if (LogService.trace)
            LogService.trace(String.format("REMOVE_POTENTIALLY_MISSING_CHILD: Group %s, Child %s.", currentGroup.getName(),
                    child.getName()));
        if (potentiallyMissingChildren == null)
            return;
        // indexOf finds only the first equal entry, so a child added twice needs two removals; the
        // same position is removed from the index list to keep the pair aligned.
        int i = potentiallyMissingChildren.indexOf(child);
        if (-1 != i)
        {
            potentiallyMissingChildren.remove(i);
            potentiallyMissingChildrenIndexes.remove(i);
        }
    }
    
    /**
     * Any member of a set unmarks the whole set. A data object in no set has no map entry and is
     * ignored.
     */
    protected void removeMatchedChoice(DataObject dataObject)
    {
        DataObject choiceEnd = choiceDataObjectToLastDataObjectMap.get(dataObject);
        if (choiceEnd != null)     
            if(matchedDataObjectChoiceSet.contains(choiceEnd)) {
            if (LogService.trace)
                LogService.trace(String.format("REMOVE_MATCHED_CHOICE: Group %s, Data Object %s.", currentGroup.getName(), dataObject.getName()));
            
            matchedDataObjectChoiceSet.remove(choiceEnd);
        }
    }


    public int getGroupId()
    {
        return currentGroup.getGroupId();
    }




    /**
     * Keeps the array and its length and only zeroes the counts; it does nothing while the array
     * is null.
     */
    public void resetAnyOrderOccurrences()
    {
        if (LogService.trace)
            LogService.trace(String.format("RESET_ANYORDER_OCCURRENCES: Group %s.", currentGroup.getName()));
        if (anyOrderChildOccurrences != null)
        {
            for (int i = 0; i < anyOrderChildOccurrences.length; i++)
                anyOrderChildOccurrences[i] = 0;
        }
    }

    public void resetPotentiallyMissingChildren()
    {
        if (LogService.trace)
            LogService.trace(String.format("RESET_POTENTIALLY_MISSING_CHILDREN: Group %s.", currentGroup.getName()));
        if (potentiallyMissingChildren != null)
            potentiallyMissingChildren.clear();
        if (potentiallyMissingChildrenIndexes != null)
            potentiallyMissingChildrenIndexes.clear();
    }



    /**
     * Replacing the group discards all choice marks and rebuilds the sets from the new group's
     * children; the potentially missing lists are not touched here.
     */
    public void setCurrentGroup(GroupDataObject group)
    {
        currentGroup = group;
        initChoiceState();
    }



    public GroupDataObject getCurrentGroup()
    {
        return currentGroup;
    }
    


    /**
     * Only the first matching member of a set has an effect. Its closing object is marked, and if
     * that object is waiting in the potentially missing list it is removed, so the set is no
     * longer reported there.
     */
    public void addMatchedChoice(DataObject dataObject)
    {
        DataObject choiceEnd = choiceDataObjectToLastDataObjectMap.get(dataObject);
        if (choiceEnd != null)
            if(!matchedDataObjectChoiceSet.contains(choiceEnd)) {
            if (LogService.trace)
                LogService.trace(String.format("ADD_MATCHED_CHOICE: Group %s, Data Object %s.", currentGroup.getName(), dataObject.getName()));
            
            matchedDataObjectChoiceSet.add(choiceEnd);
            if(potentiallyMissingChildren != null  && potentiallyMissingChildren.contains(choiceEnd)) {
                if (LogService.trace)
                    LogService.trace(String.format("REMOVE_POTENTIALLY_MISSING_CHILD: Group %s, Data Object %s.", currentGroup.getName(), dataObject.getName()));
                removePotentiallyMissingChild(choiceEnd);
            }
            
        }
    }
    
    /**
     * Returns false for null, for a non-choice object, and for a choice child after the last
     * closing object, since such a child belongs to no set.
     */
    public boolean isMatchedChoice(DataObject dataObject)
    {
        boolean hasMatch = false;
        
        if (dataObject != null && dataObject.isChoice())
        {
            DataObject choiceEnd = choiceDataObjectToLastDataObjectMap.get(dataObject);
            if (choiceEnd != null)
                hasMatch = matchedDataObjectChoiceSet.contains(choiceEnd);
        }
        
    	if(LogService.trace && dataObject != null)
        {
            if(hasMatch)
                LogService.trace(String.format("IS_MATCHED_CHOICE: Data Object %s is matched.", dataObject.getName()));
            else
                LogService.trace(String.format("IS_MATCHED_CHOICE: Data Object %s is not matched.", dataObject.getName()));
        }
        
    	return  hasMatch;
    }
    
    /**
     * Matched closing objects are removed from choiceDataObjectEndList itself, and the remaining
     * ones are copied out. Example: children A (choice), B (closing), C (choice), D (closing) give
     * the end list [B, D]; after addMatchedChoice(A) marks B, the result is [D].
     */
    public List<DataObject> getUnmatchedChoiceList()
    {
    	LinkedList<DataObject> unmatchedList = new LinkedList<DataObject>();
    	
        Iterator<DataObject> i = matchedDataObjectChoiceSet.iterator();
        
        int index = 0;
        while(i.hasNext())
        {
            DataObject ob = i.next();
            index = choiceDataObjectEndList.indexOf(ob);
            if(index != -1)
                choiceDataObjectEndList.remove(choiceDataObjectEndList.indexOf(ob));
        }
        
        i = choiceDataObjectEndList.iterator();
        while(i.hasNext())
        {
            DataObject o = i.next();
            unmatchedList.add(o);
        }

        
        // Rebuilding here clears every match, so a second call straight after this one returns
        // every closing object, [B, D] in the example.
        initChoiceState();
    	return unmatchedList;
    }

    /**
     * Non-choice children between members do not break a set. Choice children after the last
     * closing object are never mapped and never reported.
     */
    private void initChoiceState()
    {
        choiceDataObjectToLastDataObjectMap.clear();
        choiceDataObjectEndList.clear();
        matchedDataObjectChoiceSet.clear();

        if (currentGroup != null)
        {
            // The loop is bounded by getChildCount rather than the array length, so the children
            // array must hold at least that many entries.
            int childCount = currentGroup.getChildCount();
            DataObject[] children = currentGroup.getChildren();
    
            List<DataObject> currentDataObjectChoiceList = new LinkedList<DataObject>();
    
            for (int i = 0; i < childCount; i++)
            {
                DataObject dataObject = children[i];
                if (dataObject.isChoice())
                {
                    currentDataObjectChoiceList.add(dataObject);
                    // choice type 3 closes a choice set: map every member to this end object
                    if (dataObject.getChoiceType() == DataObject.OPTIONAL_CHOICE)
                    {
                        choiceDataObjectEndList.add(dataObject);
                        for (Iterator<DataObject> it = currentDataObjectChoiceList.iterator(); it.hasNext();)
                            choiceDataObjectToLastDataObjectMap.put(it.next(), dataObject);
    
                        currentDataObjectChoiceList.clear();
                    }
                }
            }
        }
    }
}
