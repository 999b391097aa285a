package org.eclipse.ebpm.client.api;

/**
 * The service API that the host program hands to InVMServer.
 */
public interface Client {

	ClientMessage invokeAndWait(String serviceId, ClientMessage message);

	void fireAndForget(String serviceId, ClientMessage message);
}
