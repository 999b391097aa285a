/*
 * Holds a message id and a body of any type, both fixed at construction.
 */
package org.eclipse.ebpm.client.api;

public class ClientMessage {

	private final String id;
	private final Object body;

	public ClientMessage(String id, Object body){
		this.id=id;
		this.body=body;
	}

	public String getId(){
		return id;
	}

	public Object getBody(){
		return body;
	}
}
