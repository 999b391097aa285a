/*
 * Bundles a target service id, a message and whether the caller waits for a reply. Each request
 * creates its own Response, and a caller blocks on that Response for the answer.
 */
package org.eclipse.ebpm.invm.common;

import org.eclipse.ebpm.client.api.ClientMessage;

public class Request {

	private final String serviceId;
	private final ClientMessage message;
	private final boolean synchronous;
	private final Response response=new Response();

	public Request(String serviceId, ClientMessage message, boolean synchronous){
		this.serviceId=serviceId;
		this.message=message;
		this.synchronous=synchronous;
	}

	public String getServiceId(){
		return serviceId;
	}

	public ClientMessage getMessage(){
		return message;
	}

	public boolean isSynchronous(){
		return synchronous;
	}

	public Response getResponse(){
		return response;
	}
}
