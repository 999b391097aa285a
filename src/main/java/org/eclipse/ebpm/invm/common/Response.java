package org.eclipse.ebpm.invm.common;

import java.util.concurrent.CountDownLatch;

import org.eclipse.ebpm.client.api.ClientMessage;

/**
 * The reply to a synchronous Request: getResponse blocks until setResponse has been called.
 */
public class Response {

	private final CountDownLatch done=new CountDownLatch(1);
	private volatile ClientMessage response;

	public void setResponse(ClientMessage response){
		this.response=response;
		done.countDown();
	}

	public ClientMessage getResponse() throws InterruptedException {
		done.await();
		return response;
	}
}
