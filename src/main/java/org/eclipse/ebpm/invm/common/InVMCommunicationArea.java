package org.eclipse.ebpm.invm.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The area that in-VM callers and the server share: callers put Requests on its queue.
 */
public class InVMCommunicationArea {

	private static final BlockingQueue<Object> requestQueue=new LinkedBlockingQueue<Object>();
	private static volatile boolean active;

	public static BlockingQueue<Object> getRequestQueue(){
		return requestQueue;
	}

	public static void active(){
		active=true;
	}

	public static void inactive(){
		active=false;
	}

	public static boolean isActive(){
		return active;
	}
}
