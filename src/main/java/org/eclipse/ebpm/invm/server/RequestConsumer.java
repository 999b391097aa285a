/*
 * A thread that takes Request objects one at a time from the shared InVMCommunicationArea queue
 * and hands each to a fixed-size thread pool. Each pooled task either invokes the service and
 * stores the reply on the request's response, or sends the message without waiting. Both kinds of
 * call run with the framework context class loader set for their duration.
 */
package org.eclipse.ebpm.invm.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.ebpm.client.api.Client;
import org.eclipse.ebpm.client.api.ClientMessage;
import org.eclipse.ebpm.invm.common.InVMCommunicationArea;
import org.eclipse.ebpm.invm.common.Request;
import org.eclipse.equinox.servletbridge.FrameworkLauncher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestConsumer extends Thread {
	
	private static  Logger logger = LoggerFactory.getLogger(InVMServer.class);
	
	private final Client clientAPI;
	private final FrameworkLauncher frameworkLauncher;
	private final ExecutorService threadPool;
	
	public RequestConsumer(Client clientAPI, FrameworkLauncher frameworkLauncher,int maxThreadPool){
		this.clientAPI=clientAPI;
		this.frameworkLauncher=frameworkLauncher;
		// newFixedThreadPool rejects a maxThreadPool of zero or less with
		// IllegalArgumentException. When every pooled thread is busy, further tasks wait in the
		// executor's queue.
		this.threadPool=Executors.newFixedThreadPool(maxThreadPool);
	}
	
	@Override
	public void run(){
		logger.info("Starting consumer");
		try	{
			while (true) {
				// take blocks until a request arrives. Interrupting this thread, as
				// InVMServer.stop does, makes it throw InterruptedException, which is the only way
				// out of the loop.
				final Request request=(Request) InVMCommunicationArea.getRequestQueue().take();
				
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						consumeEvent(request);
					}
				};
								
				logger.info("Going to consume message with id: {}",request.getMessage().getId());
				threadPool.execute(runnable);				
			}
		}
		catch (InterruptedException ie){
			logger.error("Consumer Interrupted",ie);
		}
		// shutdown stops new submissions but lets tasks already handed to the pool finish; it does
		// not wait for them.
		threadPool.shutdown();
		logger.info("Consumer stopped");
	}
	
	public void consumeEvent(Request request) {
		if (request.isSynchronous()){
			ClientMessage cm = invokeService(clientAPI, request.getServiceId(),request.getMessage());
			// The reply is null when clientAPI is null and is stored on the request's response
			// object.
			request.getResponse().setResponse(cm);
		}
		else{
			fireAndForget(clientAPI,request.getServiceId(),request.getMessage());
		}
	}
	
	//The below codes involve classloader juggle
	public ClientMessage invokeService(Client clientAPI,String serviceId,ClientMessage requestMessage) {
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        try{
            // The client call resolves classes through the framework's context loader. The finally
            // block restores the loader the pooled thread had before, so later tasks reusing that
            // thread see it unchanged.
            Thread.currentThread().setContextClassLoader(frameworkLauncher.getFrameworkContextClassLoader());
    		ClientMessage response=null;
    		if (clientAPI!=null){
                response = clientAPI.invokeAndWait(serviceId,requestMessage);
                logger.info("Message As Body: {}", response.getBody());
            }
    		return response;
        }
        finally{
        	 Thread.currentThread().setContextClassLoader(original);
        }
	}
	
	public void fireAndForget(Client clientAPI,String serviceId,ClientMessage requestMessage) {
	    ClassLoader original = Thread.currentThread().getContextClassLoader();
	    try{
	    	Thread.currentThread().setContextClassLoader(frameworkLauncher.getFrameworkContextClassLoader());
			if (clientAPI!=null){
				clientAPI.fireAndForget(serviceId,requestMessage);
            }
	    }
	    finally{
	    	 Thread.currentThread().setContextClassLoader(original);
	    }
	}
}
