package com.obbenor.woodstock.translator.rules;

import java.lang.reflect.Method;

/**
 * 96 USER_EXIT (class name string, method name string, argument count byte; the arguments on the
 * stack): calls a public static method of a class on the class path with the arguments as
 * strings; its result (toString, null as "") goes on the stack.
 */
public class UserExitOpcodes extends OpcodeSet {

	public UserExitOpcodes(ExtendedRuleExecuter executer) {
		super(executer, new int[] { 96 });
	}

	@Override
	protected void execute(int op) throws RuleException {
		String className = executer.readString();
		String methodName = executer.readString();
		int argc = executer.readByte();
		Object[] args = new Object[argc];
		Class<?>[] types = new Class<?>[argc];
		for (int i = argc - 1; i >= 0; i--) {
			args[i] = executer.popString();
			types[i] = String.class;
		}
		try {
			Method m = Class.forName(className).getMethod(methodName, types);
			Object r = m.invoke(null, args);
			executer.push(r == null ? "" : r.toString());
		} catch (ReflectiveOperationException e) {
			throw new RuleException("user exit " + className + "." + methodName + " failed: " + e, e);
		}
	}
}
