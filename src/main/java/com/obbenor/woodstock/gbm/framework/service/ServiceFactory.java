/*
 * Builds a static catalog of Service objects from a WSDL file parsed by WsdlParser. loadServices
 * copies the parser's lookup maps into static fields. For each WSDL service it then follows
 * binding, port type and operations to input and output messages and their schema elements,
 * filling Service, ServiceOperation and ServiceMessage objects. Each finished service is stored by
 * name in officialServiceList. getInstance triggers the load on first use, isService looks up a
 * loaded service by name, and getServiceNodes turns the services into GPLNode objects.
 */
package com.obbenor.woodstock.gbm.framework.service;

import com.obbenor.woodstock.gbm.framework.process.GPLNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ServiceFactory {

	/**
	 * Created eagerly. All state is static, so this instance mainly gives getInstance something to
	 * return.
	 */
	private static ServiceFactory sf = new ServiceFactory();
	private static HashMap serviceList = null;
	private static HashMap messageList = null;
	private static HashMap operationList = null;
	private static HashMap bindingList = null;
	private static HashMap portTypeList = null;
	private static HashMap partList = null;
	private static HashMap schemaList = null;
	/**
	 * Created once and never cleared, so a second load replaces entries by name but keeps services
	 * that are no longer present.
	 */
	private static HashMap officialServiceList = new HashMap();
	
	private static boolean isLoaded = false;
	
	/**
	 * Goes up once per partList key checked for each input message, and is never reset.
	 */
	private static int ctr = 0;
	
	/**
	 * The first call runs the load and later calls return right away. isLoaded is only set at the
	 * end of loadServices.
	 */
	public static ServiceFactory getInstance() {
		if (!isLoaded) {
			sf.loadServices();
		}
		return sf;
	}
	
	public static HashMap loadServices() {
		WSDLInfo.getInstance();
		return loadServices(WSDLInfo.kWSDLFileLocation);
	}
	
	public static HashMap loadServices(String fileName) {
		System.out.println("WSDL parsing filename:"+fileName);
		
		WsdlParser wp = new WsdlParser();
		try {
			// Parse errors are printed and swallowed, and the maps read below are whatever the
			// parser holds afterwards.
			wp.parseDefinition(WsdlParser.readXML(fileName));
		} catch (Exception ie) {
			ie.printStackTrace(System.out);
		}
		
		serviceList = wp.getServiceList();
		messageList = wp.getMessageList();
		operationList = wp.getOperationList();
		bindingList = wp.getBindingList();
		portTypeList = wp.getPortTypeList();
		partList = wp.getPartList();
		schemaList = wp.getSchemaList();
		
		WSDLService ws = null;
		WSDLBinding wb = null;
		WSDLPortType wpt = null;
		WSDLOperation wo = null;
		WSDLMessage wim = null;
		WSDLMessage wom = null;
		SchemaElement we = null;
	
		// Working objects: after each one is stored, the variable is given a new instance, so
		// stored objects are not changed by later passes.
		Service mCurrentService = new Service();
		ServiceOperation mCurrentOperation = new ServiceOperation();
		ServiceMessage mCurrentMessage = new ServiceMessage();
		
		Set serviceKeys = serviceList.keySet();
		Iterator serviceIterator = serviceKeys.iterator();
		
		while (serviceIterator.hasNext()) {
			String currentKey = (String) serviceIterator.next();
			ws = (WSDLService) serviceList.get(currentKey);
			mCurrentService.setName(ws.getServiceName());
			
			// Temporary value, replaced by the binding type once the service's operations are
			// processed.
			mCurrentService.setType("operation");
			
			// The service names its binding, and the binding's type names the port type.
			wb = (WSDLBinding) bindingList.get(ws.getBindingName());
			wpt = (WSDLPortType) portTypeList.get(wb.getBindingType());
			
			HashMap portTypeOperationList = wpt.getOperationList();
			Set operationKeys = portTypeOperationList.keySet();
			Iterator portTypeOperationIterator = operationKeys.iterator();
			while (portTypeOperationIterator.hasNext()) {
				String currentPortTypeOperationKey = (String)portTypeOperationIterator.next();
				// Operations are keyed by binding type plus operation name, such as "OrderPT" +
				// "create" giving "OrderPTcreate". Names with no match are skipped.
				wo = (WSDLOperation) operationList.get(wb.getBindingType() + currentPortTypeOperationKey);
				if (wo == null) {
					continue;
				}
				
				mCurrentOperation.setName(wo.getOperationName());
				mCurrentOperation.setType(wo.getOperationType());
				
				HashMap inputMessageList = wo.getInputMessages();
				Set inputMessageKeys = inputMessageList.keySet();
				Iterator inputMessageIterator = inputMessageKeys.iterator();
				while (inputMessageIterator.hasNext()) {
					String currentInputMessageKey = (String)inputMessageIterator.next();
					wim = (WSDLMessage) messageList.get(currentInputMessageKey);
					mCurrentMessage.setMessageName(wim.getMessageName());
					
					
					Set partKeys = partList.keySet();
					Iterator partIterator = partKeys.iterator();
					while(partIterator.hasNext()) {
						String currentPartKey = (String)partIterator.next();	
						// Every partList key is tried, not only this message's parts. The schema
						// key is service + operation + message + part, such as
						// "ShopbuyBuyRequestitem".
						if (schemaList.get(mCurrentService.getName()+mCurrentOperation.getName()+mCurrentMessage.getMessageName()+currentPartKey) != null) {
							we = (SchemaElement) schemaList.get(mCurrentService.getName()+mCurrentOperation.getName()+mCurrentMessage.getMessageName()+currentPartKey);
							mCurrentMessage.setFields(we.getElementName(), we);
						}
						ctr++;
					}
					mCurrentOperation.setInputMessage(mCurrentMessage);
					mCurrentMessage = null;
					mCurrentMessage = new ServiceMessage();
					
				}
					
				HashMap outputMessageList = wo.getOutputMessages();
				Set outputMessageKeys = outputMessageList.keySet();
				Iterator outputMessageIterator = outputMessageKeys.iterator();
					while(outputMessageIterator.hasNext()) {
						
						String currentOutputMessageKey = (String)outputMessageIterator.next();
						wom = (WSDLMessage) messageList.get(currentOutputMessageKey);
						
						mCurrentMessage.setMessageName(wom.getMessageName());
						
						Set partKeys = partList.keySet();
						Iterator partIterator = partKeys.iterator();
						while(partIterator.hasNext()) {
							String currentPartKey = (String)partIterator.next();
							// Output parts are looked up by the part key alone, unlike the input
							// parts.
							if (schemaList.get(currentPartKey) != null) {
							we = (SchemaElement) schemaList.get(currentPartKey);
							mCurrentMessage.setFields(we.getElementName(), we);
							}
						}
						mCurrentOperation.setOutputMessage(mCurrentMessage);
						mCurrentMessage = null;
						mCurrentMessage = new ServiceMessage();
						
					}
					// Added only after both the input and output loops have filled the operation.
					mCurrentService.addOperation(mCurrentOperation);
					
				mCurrentOperation = null;
				mCurrentOperation = new ServiceOperation();
			}

			// the binding type is the same for all operations of the service
			mCurrentService.setType(wb.getBindingType());
	
			// Keyed by service name, so a later service with the same name replaces the earlier
			// one.
			officialServiceList.put(mCurrentService.getName(), mCurrentService);
			mCurrentService = null;
			mCurrentService = new Service();
			
		}
		isLoaded = true;
		return null;
	
	}
	
	/**
	 * Returns null for a name that no loaded service has.
	 */
	public static Service isService(String instanceName) {
		return (Service)officialServiceList.get(instanceName);
	}
	
	public static ArrayList getServiceNodes() {
		ArrayList serviceNodes = new ArrayList();
		
		GPLNode mCurrentServiceNode = null;
		
		// Walks the parser's service keys and looks each one up in officialServiceList, which is
		// keyed by service name. For a key that doesn't match a name, get returns null and getType
		// throws.
		Set serviceKeys = serviceList.keySet();
		Iterator serviceKeyIterator = serviceKeys.iterator();
		String mCurrentServiceKey = "";
		Service mCurrentService = null;
		// The loop runs serviceList.size() times and calls next() once per pass, so it visits each
		// key exactly once.
		for (int i = 0; i < serviceList.size(); i++) {
			mCurrentServiceKey = (String)serviceKeyIterator.next();
			mCurrentService = (Service)officialServiceList.get(mCurrentServiceKey);
			mCurrentServiceNode = new GPLNode();
			mCurrentServiceNode.setActivityType(mCurrentService.getType());
			mCurrentServiceNode.setInstanceName(mCurrentService.getName());
			serviceNodes.add(mCurrentServiceNode);
			mCurrentServiceNode = null;
			mCurrentServiceNode = new GPLNode();
		}
		
		return serviceNodes;
	}
    
    /**
     * Debug code for use from the command line.
     * @param args
     */
    public static void main(String[] args) {
    	// A static call made through the instance. It loads the services if they are not loaded
    	// yet.
    	sf.getInstance();
    	ArrayList myList = sf.getServiceNodes();
    	System.out.println("Service Nodes Retrieved-->"+myList.size());
    	GPLNode mCurrentServiceNode = null;
    	ServiceMessage mCurrentMessage = null;
    	for(int i =0; i < myList.size(); i++) {
    	mCurrentServiceNode = (GPLNode)myList.get(i);			
			// Prints, for each service, its operation names, each input message name and that
			// message's field element names.
			ArrayList serviceOperations = isService(mCurrentServiceNode.getInstanceName()).getOperations();
			ServiceOperation mCurrentOperation = null;
			for (int j = 0; j < serviceOperations.size(); j++) {
				mCurrentOperation = (ServiceOperation)serviceOperations.get(j);
				System.out.println("\t"+mCurrentOperation.getName());
				mCurrentMessage = mCurrentOperation.getInputMessage();
				System.out.println("\t\t"+mCurrentMessage.getMessageName());
				HashMap myMap = mCurrentMessage.getFields();
				Set myMapKeys = myMap.keySet();
				Iterator fieldMapIterator = myMapKeys.iterator();
				String mCurrentFieldKey = "";
				SchemaElement mCurrentElement = null;
				for (int k = 0; k < myMap.size(); k++) {
					mCurrentFieldKey = (String)fieldMapIterator.next();
					mCurrentElement = (SchemaElement)myMap.get(mCurrentFieldKey);
					System.out.println("\t\t\t"+mCurrentElement.getElementName());
				}
			}
    }
    }
}
