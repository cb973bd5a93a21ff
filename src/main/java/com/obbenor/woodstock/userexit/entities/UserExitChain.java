package com.obbenor.woodstock.userexit.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementations registered for one user exit interface, in the order they run.
 */
public class UserExitChain {

	/**
	 * One implementation class of the chain.
	 */
	public static class Item {
		private final String implementation;

		public Item(String implementation) {
			this.implementation = implementation;
		}

		public String getImplementation() {
			return implementation;
		}
	}

	private final String interfaceName;

	private final List<Item> items = new ArrayList<Item>();

	public UserExitChain(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public List<Item> getItems() {
		return items;
	}
}
