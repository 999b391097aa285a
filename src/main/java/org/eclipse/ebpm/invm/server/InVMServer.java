/*
 * Runs an in-VM request service. start activates the shared InVMCommunicationArea and launches a
 * RequestConsumer thread, built from the given client, framework launcher and pool size, to drain
 * its request queue. stop deactivates the area and interrupts that thread.
 */
package org.eclipse.ebpm.invm.server;

import org.eclipse.ebpm.client.api.Client;
import org.eclipse.ebpm.invm.common.InVMCommunicationArea;
import org.eclipse.equinox.servletbridge.FrameworkLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InVMServer {

	private static Logger logger = LoggerFactory.getLogger(InVMServer.class);
	
	private RequestConsumer eventConsumer;
	private Client client;
	private FrameworkLauncher frameworkLauncher;
	private int maxThreadPool;
	
	public InVMServer(Client client,FrameworkLauncher frameworkLauncher,int maxThreadPool){
		this.client=client;
		this.frameworkLauncher=frameworkLauncher;
		this.maxThreadPool = maxThreadPool;
		
	}
	
	public void start(){
		InVMCommunicationArea.active();
		logger.info("InVMCommunicationArea Classloader: {}", InVMCommunicationArea.class.getClassLoader().toString());
        eventConsumer =new RequestConsumer(client,frameworkLauncher,maxThreadPool);
		eventConsumer.start();
	}
	
	public void stop(){
		InVMCommunicationArea.inactive();
		// start must have run first, since eventConsumer is null until then.
		eventConsumer.interrupt();
		client=null;
		eventConsumer=null;
	}
	
}
