package com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base;

import com.obbenor.woodstock.gbm.common.util.StringUtils;

import java.util.Enumeration;
import java.util.Stack;

/**
 * A BpmlVisitor that traverses a bpml document to examine any activities
 * within "document loops".  An InvokeBusinessProcess service call in such a
 * loop needs an assign of "message_to_child", and message_to_child must be
 * released by a Release service before the bp ends.
 * So that's what this class traverses a bp looking for.
 *
 * @see com.obbenor.woodstock.gbm.common.lang.bpml.v0_3.base.FlowParser
 */
public class BpnCheckVisitor extends BaseActivityValidator
{

    /**
     * Called when a new bp is starting.
     */
    public void reinitialize()
    {
        flags = new BpnFlags();
    }

    /**
     * Called just before a bp ends.
     */
    public void endCheck(Activity _activity)
    {
        boolean unreleasedMsg = false;

        if (flags.msgToChildExists && !flags.msgToChildReleased) {
            unreleasedMsg = true;
        }

        if (flags.possibleUnerasedMsg || unreleasedMsg) {
            addValidationError(_activity, "41", UNRELEASED_MSG + StringUtils.eol);
        }
    }

    //
    // Implement relevant BaseActivityValidator methods
    //
    public void visit(AllActivity _o)
    throws Exception
    {
        createFlags();
        processChildren(_o);
        definiteUpdate();
    }

    public void visit(AssignActivity _o)
    throws Exception
    {
        // Lots of ways to assign the message to child that we'd like to handle
        String target = _o.getTo();
        if ("message_to_child".equals(target) ||
                target.startsWith("message_to_child/") ||
                target.startsWith("./message_to_child/") ||
                target.startsWith("/ProcessData/message_to_child/")) {
            flags.msgToChildExists = true;
        }
    }

    /**
     * Handle a choice by creating and pushing flags down, check its children,
     * then update the flags based on the possibilities that arose.
     */
    public void visit(ChoiceActivity _o)
    throws Exception
    {
        createFlags();
        processChildren(_o);
        possibleUpdate();
    }

    public void visit(JoinActivity _o)
    throws Exception
    {
    }

    public void visit(MessageActivity _o)
    throws Exception
    {
    }

    public void visit(SpawnActivity _o)
    throws Exception
    {
    }

    public void visit(SchemaActivity _o)
    throws Exception
    {
    }

    public void visit(RuleActivity _o)
    throws Exception
    {
    }

    public void visit(RepeatActivity _o)
    throws Exception
    {
    }

    public void visit(Consume _o)
    throws Exception
    {
    }

    public void visit(OnFaultActivity _o)
    throws Exception
    {
    }

    public void visit(Operation _o)
    throws Exception
    {
        String serviceName = _o.getServiceName();

        if ("InvokeBusinessProcessService".equals(serviceName) ||
                (FlowParser.doInvokeSubProcessValidation &&
                "InvokeSubProcessService".equals(serviceName))) {
            handleInvokeBpService(_o);
        } else if ("ReleaseService".equals(serviceName)) {
            handleReleaseService(_o);
        }
    }

    public void visit(Produce _o)
    throws Exception
    {
    }

    public void visit(ProcessActivity processActivity)
    throws Exception
    {
    }

    /**
     * Handle a sequence by creating and pushing flags down, check its children,
     * then keep the flags that resulted.
     */
    public void visit(SequenceActivity _o)
    throws Exception
    {
        createFlags();
        processChildren(_o);
        definiteUpdate();
    }

    /**
     * Handle a InvokeBusinessProcess and InvokeSubProcess service call.  This involves
     * checking whether there's an assign to message_to_child or some
     * of its subfields.
     */
    private void handleInvokeBpService(Operation _o)
    {
        boolean internalMsgToChild = false;
        Enumeration outputAssigns = _o.getOutputAssigns();

        while (outputAssigns.hasMoreElements()) {
            AssignActivity a = (AssignActivity) outputAssigns.nextElement();
            String assignTarget = a.getTo();
            if ("message_to_child".equals(assignTarget) ||
                    assignTarget.startsWith("message_to_child/") ||
                    assignTarget.startsWith("./message_to_child/")) {
                internalMsgToChild = true;
            }
        }
        if (!internalMsgToChild &&
                !flags.msgToChildExists) {
            // No assignment to message_to_child
            addValidationError(_o, "40", MISSING_MSG + StringUtils.eol);
        }
    }

    /**
     * Handle a Release service call.  This involves checking whether
     * there's an assign making message_to_child the release target.
     */
    private void handleReleaseService(Operation _o)
    {
        Enumeration outputAssigns = _o.getOutputAssigns();
        while (outputAssigns.hasMoreElements())
        {
            AssignActivity aa = (AssignActivity) outputAssigns.nextElement();
            String to = aa.getTo();
            String from = aa.getFrom();
            if ("TARGET".equals(to)
                    && ("string('message_to_child')".equals(from) || "string(\"message_to_child\")".equals(from) || "message_to_child".equals(from)))
            {
                flags.msgToChildReleased = true;
                flags.msgToChildExists = false;
                flags.possibleUnerasedMsg = false;
            }
        }
    }

    //
    // Helper methods
    //

    /**
     * Pops the stack for definite updates.  Basically everything takes precedence,
     * so the inner flags are kept.
     */
    private void definiteUpdate()
    {
        flagStack.pop();
    }

    /**
     * Pops the stack for possible updates.  In this case, if something happens
     * in the first scoping level but not the higher scoping level, it may be
     * that a choice was involved so treat that condition specially.
     */
    private void possibleUpdate()
    {
        BpnFlags newFlags = flags;
        flags = (BpnFlags) flagStack.pop();
        if (newFlags.msgToChildExists &&
                !flags.msgToChildExists &&
                !newFlags.msgToChildReleased) {
            // We can go from msgToChildExists to !msgToChildExists when there's
            // no release since it's a choice.
            // But we can't go from msgToChildReleased to !msgToChildReleased in that way
            // after you've released it, everyone has access to it.
            newFlags.possibleUnerasedMsg = true;
        }
        if (newFlags.possibleUnerasedMsg) {
            flags.possibleUnerasedMsg = newFlags.possibleUnerasedMsg;
        }
    }

    /**
     * Creates flags and push the previous ones to the stack.
     * This scopes the flags to the next level.
     */
    private void createFlags()
    {
        BpnFlags newFlags = new BpnFlags();
        copyFlags(newFlags, flags);
        flagStack.push(flags);
        flags = newFlags;
    }

    /**
     * Copies the flags from src to dest.
     *
     * @param dest the destination flags
     * @param src the source flags
     */
    private void copyFlags(BpnFlags dest, BpnFlags src)
    {
        dest.msgToChildExists = src.msgToChildExists;
        dest.msgToChildReleased = src.msgToChildReleased;
        dest.possibleUnerasedMsg = src.possibleUnerasedMsg;
    }

    private final static String MISSING_MSG =
        "Document loop contains an InvokeBusinessProcess service without an assign to message_to_child.";

    private final static String UNRELEASED_MSG =
        "message_to_child not guaranteed to be released in document loop.";

    //
    // Attributes
    //

    private BpnFlags flags = new BpnFlags();
    private Stack flagStack = new Stack();
}
