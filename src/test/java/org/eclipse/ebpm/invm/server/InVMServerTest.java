/*
 * Tests the in-VM server end to end through the shared request queue, using a stub client that
 * records every call in a queue the tests take from. JUnit builds a fresh server for each test and
 * starts it first. Afterwards the server is stopped only if the area is still active, since one
 * test stops it itself. The timed tests fail rather than hang if a reply or a recorded call never
 * arrives.
 */
package org.eclipse.ebpm.invm.server;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.ebpm.client.api.Client;
import org.eclipse.ebpm.client.api.ClientMessage;
import org.eclipse.ebpm.invm.common.InVMCommunicationArea;
import org.eclipse.ebpm.invm.common.Request;
import org.eclipse.equinox.servletbridge.FrameworkLauncher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InVMServerTest {

	/**
	 * An empty loader that the tests compare by identity with the thread's context loader inside
	 * invokeAndWait.
	 */
	private final ClassLoader frameworkLoader=new URLClassLoader(new URL[0]);
	private final FrameworkLauncher launcher=new FrameworkLauncher() {
		public ClassLoader getFrameworkContextClassLoader(){
			return frameworkLoader;
		}
	};
	// Each call: the pool thread and its loader (invokeAndWait), or the service id and message (fireAndForget).
	private final BlockingQueue<Object[]> calls=new LinkedBlockingQueue<Object[]>();
	private final Client client=new Client() {
		public ClientMessage invokeAndWait(String serviceId, ClientMessage message){
			calls.add(new Object[]{Thread.currentThread(), Thread.currentThread().getContextClassLoader()});
			// The reply body is the service id followed by the body, so call("a") on service "s"
			// returns "sa".
			return new ClientMessage(message.getId(), serviceId + message.getBody());
		}
		public void fireAndForget(String serviceId, ClientMessage message){
			calls.add(new Object[]{serviceId, message});
		}
	};
	private final InVMServer server=new InVMServer(client, launcher, 2);

	@Before
	public void start(){
		server.start();
	}

	@After
	public void stop(){
		// stopEndsThePoolThreads stops the server itself and leaves the area inactive, so stopping
		// a second time is skipped.
		if (InVMCommunicationArea.isActive()){
			server.stop();
		}
	}

	private ClientMessage call(String body) throws InterruptedException {
		Request request=new Request("s", new ClientMessage("id", body), true);
		InVMCommunicationArea.getRequestQueue().put(request);
		return request.getResponse().getResponse();
	}

	@Test(timeout=5000)
	public void startAnswersSynchronousCallsUnderTheFrameworkLoader() throws Exception {
		assertTrue(InVMCommunicationArea.isActive());
		assertEquals("sa", call("a").getBody());
		assertEquals("sb", call("b").getBody());
		// Each synchronous call records one entry, and only the first is checked here.
		assertSame(frameworkLoader, calls.take()[1]);
	}

	@Test(timeout=5000)
	public void fireAndForgetReachesTheClient() throws Exception {
		ClientMessage message=new ClientMessage("id", "a");
		InVMCommunicationArea.getRequestQueue().put(new Request("s", message, false));
		Object[] call=calls.take();
		assertEquals("s", call[0]);
		assertSame(message, call[1]);
	}

	@Test(timeout=5000)
	public void stopEndsThePoolThreads() throws Exception {
		call("a");
		server.stop();
		assertFalse(InVMCommunicationArea.isActive());
		// The thread recorded by the synchronous call serves requests, and after stop it is
		// expected to end within two seconds.
		Thread poolThread=(Thread) calls.take()[0];
		poolThread.join(2000);
		assertFalse(poolThread.isAlive());
	}

	@Test
	public void invokeServiceGivesTheLoaderBack(){
		RequestConsumer consumer=new RequestConsumer(client, launcher, 1);
		ClassLoader original=Thread.currentThread().getContextClassLoader();
		// With a null client the test expects a null result and the caller's own context loader
		// back afterwards.
		assertNull(consumer.invokeService(null, "s", null));
		assertSame(original, Thread.currentThread().getContextClassLoader());
		// The client throws on a null message.
		assertThrows(NullPointerException.class, () -> consumer.invokeService(client, "s", null));
		// Even when the call throws, the context loader must be restored.
		assertSame(original, Thread.currentThread().getContextClassLoader());
	}
}
