/*
 * Tracks where translation stands in a nesting of groups. An Index holds the current depth and an
 * iteration count per depth, and one preallocated GroupState exists for each level from 0 to
 * maxNestLevel. start places the root at depth 0; goDown enters a child group one level deeper at
 * iteration 1 with freshly initialised state; nextIteration advances the count at the current
 * depth and marks the parent as matched. goUp returns to the parent and may hand the child level's
 * potentially missing children up to it. saveStateTo copies depth, iterations and per-level state
 * into another traversal of the same size.
 */
package com.obbenor.woodstock.translator.blockprocessor;

import com.obbenor.woodstock.translator.engine.TranslationEngineImpl;
import com.obbenor.woodstock.translator.storage.Index;
import com.obbenor.woodstock.translator.translationobject.DataObject;
import com.obbenor.woodstock.translator.translationobject.GroupDataObject;

import java.util.Iterator;

public final class GroupTraversal
{

    /**
     * Only stored, read back and copied by saveStateTo in this class.
     */
    protected int cachedReportIndex = 0;
    /**
     * Level objects are reused: entering a new group at a depth reinitialises the existing
     * GroupState instead of creating one.
     */
    protected GroupState[] state;


    protected Index indices;


    private int maxDepth;


    private TranslationEngineImpl engine;


    public GroupTraversal(int maxNestLevel, TranslationEngineImpl engine)
    {
        maxDepth = maxNestLevel;
        indices = new Index(maxDepth);
        // One extra slot is needed because depths run from 0 to maxNestLevel inclusive.
        state = new GroupState[maxNestLevel + 1];
        for (int i = 0; i < (maxNestLevel + 1); i++)
            state[i] = new GroupState();

        this.engine = engine;
    }


    public void start(GroupDataObject root)
    {
        indices.setDepth(0);
        initializeLevel(root, 0);
    }


    /**
     * Sets the group through setCurrentGroup so choice sets are rebuilt, and allocates a new
     * any-order array sized child count plus one; every other flag goes back to its starting
     * value.
     */
    private GroupState initializeLevel(GroupDataObject grp, int level)
    {
        GroupState st = state[level];
        st.setCurrentGroup(grp);
        st.currentChild = 0;
        st.anyOrderChildOccurrences = new int[grp.getChildCount() + 1];
        st.resetPotentiallyMissingChildren();
        st.matchFound = false;
        st.rulesRan = false;
        
        st.lastObjectWasAnyOrder = false;
        st.currentAnyStartChildIndex = -1;
        st.inAnyOrderSet = false;
        st.inAnyOrderSetReset = false;
        return st;
    }


    public Index getIndices()
    {
        return indices;
    }


    /**
     * Example: at depth 2 on iteration 1 the count becomes 2, and the parent at depth 1 is marked
     * as matched, so its own goUp will not forward missing children; at depth 0 no parent is
     * marked.
     */
    public void nextIteration()
    {
        int curDepth = indices.getDepth();
        int curIter = indices.getElement(curDepth);
        indices.setElement(curDepth, ++curIter);
        
        state[curDepth].currentChild = 0;
        if (curDepth > 0)
            state[curDepth - 1].matchFound = true;
        state[curDepth].matchFound = false;
        state[curDepth].rulesRan = false;
    }

    /**
     * Returns null instead of throwing when the depth falls outside the state array.
     */
    public GroupState getCurrentState()
    {
        int curDepth = indices.getDepth();
        GroupState curState;
        try
        {
            curState = state[curDepth];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
           	curState = null;
        }
        
        return curState;
    }


    public GroupState getParentState()
    {
        GroupState curState = null;
        int parentDepth = indices.getDepth() - 1;
        if (parentDepth >= 0)
            curState = state[parentDepth];
        


        return curState;
    }


    /**
     * Only depths above the current one are rejected here; a negative depth fails on the array
     * access itself.
     */
    public GroupState getState(int depth) throws ArrayIndexOutOfBoundsException
    {
        if (depth > indices.getDepth())
            throw new ArrayIndexOutOfBoundsException(depth);
        return state[depth];
    }


    /**
     * Depth 0 always reports 1, whatever is stored for that element.
     */
    public int getCurrentIteration()
    {
        int curIter;
        if (indices.getDepth() > 0)
            curIter = indices.getElement(indices.getDepth());
        else
            curIter = 1;
        return curIter;
    }


    public void setIteration(int val)
    {
        indices.setElement(indices.getDepth(), val);
    }


    /**
     * Nothing checks the new depth against maxDepth; going below maxNestLevel makes the state
     * array access throw.
     */
    public GroupState goDown(GroupDataObject grp)
    {
        int depth = indices.getDepth();
        indices.setDepth(++depth);
        indices.setElement(depth, 1);
        return initializeLevel(grp, depth);
    }


    /**
     * The depth is lowered before the check, so a call at depth 0 leaves the depth at -1 and
     * returns null.
     */
    public GroupState goUp()
    {
        GroupState parentState = null;
        int depth = indices.getDepth();
        int currentIteration = indices.getElement(depth);
        indices.setDepth(depth - 1);
        if (depth > 0)
        {
            parentState = state[depth - 1];
            GroupState currentState = state[depth];
            // Example: a group with min usage 2 left at iteration 1 without a match forwards its
            // missing children, since 2 >= 1; left at iteration 3 they are dropped. An any-order
            // group never forwards them. The lists are only cleared on this path.
            if (currentState.potentiallyMissingChildren != null && !currentState.matchFound)
            {
                if ((!currentState.getCurrentGroup().isAnyOrder())
                        && (currentState.getCurrentGroup().getMinUsage(engine) >= currentIteration))
                    parentState.addPotentiallyMissingChildren(currentState.potentiallyMissingChildren,
                            currentState.potentiallyMissingChildrenIndexes);
                currentState.resetPotentiallyMissingChildren();
            }
        }
        return parentState;
    }


    /**
     * The copy must have at least as many levels as this traversal. Potentially missing lists are
     * emptied in the copy rather than copied, and each any-order array is newly allocated so later
     * counts do not affect the source.
     */
    protected void saveStateTo(GroupTraversal copy)
    {
        copy.indices.setDepth(indices.getDepth());
        int arraylen = copy.indices.getMaxDepth() + 1;
        for (int i = 0; i < arraylen; i++)
            copy.indices.setElement(i, indices.getElement(i));
        int stateLen = state.length;
        int anyOrderLen =0;
        int anyOrderIndex = 0;
        for (int i = 0; i < stateLen; i++)
        {
            copy.state[i].setCurrentGroup(state[i].getCurrentGroup());
            copy.state[i].currentChild = state[i].currentChild;
            copy.state[i].matchFound = state[i].matchFound;
            copy.state[i].rulesRan = state[i].rulesRan;
            if (copy.state[i].potentiallyMissingChildren != null)
                copy.state[i].potentiallyMissingChildren.clear();
            if (copy.state[i].potentiallyMissingChildrenIndexes != null)
                copy.state[i].potentiallyMissingChildrenIndexes.clear();
            copy.state[i].currentAnyStartChildIndex = state[i].currentAnyStartChildIndex;
            copy.state[i].inAnyOrderSet = state[i].inAnyOrderSet ;
            copy.state[i].inAnyOrderSetReset = state[i].inAnyOrderSetReset;
            copy.state[i].lastObjectWasAnyOrder = state[i].lastObjectWasAnyOrder;
            if(state[i].anyOrderChildOccurrences != null)
            {
                anyOrderLen = state[i].anyOrderChildOccurrences.length;
                copy.state[i].anyOrderChildOccurrences = new int[anyOrderLen] ;
                for( anyOrderIndex = 0; anyOrderIndex < anyOrderLen;anyOrderIndex++)
                    copy.state[i].anyOrderChildOccurrences[anyOrderIndex] = state[i].anyOrderChildOccurrences[anyOrderIndex];
            }
            else
            {
                copy.state[i].anyOrderChildOccurrences  = null;
                
            }
            
            // setCurrentGroup above has already cleared the copy's matched set, so after this loop
            // it holds exactly the source's entries.
            Iterator<DataObject> iterator1 = state[i].matchedDataObjectChoiceSet.iterator();
            while(iterator1.hasNext())
                copy.state[i].matchedDataObjectChoiceSet.add(iterator1.next());
            
        }
        copy.cachedReportIndex = cachedReportIndex;
    }

    public int getMaxDepth()
    {
        return maxDepth;
    }
    
    public void setCachedReportIndex(int idx)
    {
        cachedReportIndex = idx;
    }
    public int getCachedReportIndex()
    {
        return cachedReportIndex;
    }


    public String toString()
    {
        StringBuffer buffer = new StringBuffer("Begin Group traverser....\n");
        buffer.append("max depth = " + maxDepth + '\n');
        for (int i = 0; i < state.length; i++)
            buffer.append(state[i].toString());
        buffer.append(indices.toString());
        buffer.append("\n End Group traverser....\n");
        return new String(buffer);
    }

}
