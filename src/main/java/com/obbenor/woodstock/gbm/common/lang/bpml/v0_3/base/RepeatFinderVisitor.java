/*
 * Collects, for each visited RepeatActivity, the enclosing activity it repeats when that
 * activity's descendants include both a document-iteration service and a business-process invoke
 * service. The descendant lists come from the map given to the constructor, keyed by activity.
 * Found ancestors accumulate across visits in the list that getCandidateLoops returns.
 */
package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RepeatFinderVisitor extends BaseActivityVisitor
{
    private Map decendents;

    public RepeatFinderVisitor(Map decendents) {
	this.decendents = decendents;
    }

    public List getCandidateLoops() {
	return bpnLoopList;
    }

    /**
     * Takes the nearest ancestor whose name equals the repeat's ref; if none matches, the repeat
     * is skipped. An ancestor referenced by several repeats is added once per repeat.
     */
    public void visit( RepeatActivity repeat )
    {
	String name = repeat.getRepeatActivity();

	// walk up to the ancestor the repeat refers to
	Activity ancestor = repeat.getParent();
	while( ancestor != null )
	{
	    String activityName = getActivityName(ancestor);
	    if( activityName.equals(name) )
	    {
		break;
	    }

	    ancestor = ancestor.getParent();
	}

	if( ancestor != null )
	{
	    List loopActivities = (List)decendents.get(ancestor);
	    boolean docIterFlag = hasDocForEachService(loopActivities);
	    boolean invokeFlag = hasInvokeBpService(loopActivities);
	    if( docIterFlag && invokeFlag )
	    {
		bpnLoopList.add(ancestor);
	    }
	}
    }

    private boolean hasDocForEachService(List decendents)
    {
	return hasServiceNamed(decendents,"ForEachDocument");
    }

    /**
     * InvokeSubProcessService counts only while FlowParser.doInvokeSubProcessValidation is set,
     * and the flag is read on every call.
     */
    private boolean hasInvokeBpService(List decendents)
    {
        boolean hasInvoke = false;
        hasInvoke = hasInvoke || hasServiceNamed(decendents,"InvokeBusinessProcessService");

       	if (FlowParser.doInvokeSubProcessValidation) {
            hasInvoke = hasInvoke || hasServiceNamed(decendents,"InvokeSubProcessService");
        }

        return hasInvoke;
    }

    private boolean hasServiceNamed(List decendents, String name)
    {
	for( int i = 0; i < decendents.size(); i++ )
	{
	    Activity activity = (Activity) decendents.get(i);
	    // Only Operation activities have a service name; others give null, which never matches.
	    String participant = getParticipantName(activity);
	    if( name.equals(participant) )
	    {
		return true;
	    }
	}

	return false;
    }

    private String getParticipantName(Activity activity) {
	String name = null;
	if( activity instanceof Operation )
	{
	    name = ((Operation)activity).getServiceName();
	}

	return name;
    }

    private void printLoopActivities(List loopActivities)
    {
	for( int i = 0; i < loopActivities.size(); i++ )
	{
	    Activity activity = (Activity) loopActivities.get(i);
	    String className = getShortClassName(activity);
	    String userName = getActivityName(activity);
	    System.out.println(className+" name="+userName);

	}
    }

    /**
     * For example a.b.RepeatActivity gives RepeatActivity.
     */
    private String getShortClassName(Activity activity) {

	String fullName = activity.getClass().getName();
	int lastDot = fullName.lastIndexOf('.');
	return fullName.substring(lastDot+1);
    }

    /**
     * Activities of neither kind get "", which matches no non-empty ref.
     */
    private String getActivityName(Activity activity)
    {
	String userName = "";
	if( activity instanceof SimpleActivity )
	{
	    userName = ((SimpleActivity)activity).getUserName();
	}
	else if( activity instanceof ComplexActivity )
	{
	    userName = ((ComplexActivity)activity).getName();
	}

	return userName;
    }

    private ArrayList bpnLoopList = new ArrayList();
}
