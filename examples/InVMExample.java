/*
 * Starts an in-VM server with a stub client and a launcher whose framework loader is a plain named
 * loader, then plays the caller. It queues one fire-and-forget request and two synchronous ones on
 * the shared request queue, waits for each synchronous reply in turn, and stops the server.
 */
import java.net.URL;
import java.net.URLClassLoader;

import org.eclipse.ebpm.client.api.Client;
import org.eclipse.ebpm.client.api.ClientMessage;
import org.eclipse.ebpm.invm.common.InVMCommunicationArea;
import org.eclipse.ebpm.invm.common.Request;
import org.eclipse.ebpm.invm.server.InVMServer;
import org.eclipse.equinox.servletbridge.FrameworkLauncher;

/** A caller's part: start, two synchronous calls, one fired, stop. */
public class InVMExample {

	public static void main(String[] args) throws Exception {
		// The name lets the stub client's output show that a call ran under this loader. The
		// parent is the example's own loader, so classes still resolve through it.
		final ClassLoader frameworkLoader=new URLClassLoader("example-framework", new URL[0], InVMExample.class.getClassLoader());
		Client client=new Client() {
			public ClientMessage invokeAndWait(String serviceId, ClientMessage message){
				System.out.println("invokeAndWait under " + Thread.currentThread().getContextClassLoader().getName());
				// The reply keeps the request id and joins the service id to the upper-cased body,
				// so the first request's reply body reads "greeter: HELLO".
				return new ClientMessage(message.getId(), serviceId + ": " + message.getBody().toString().toUpperCase());
			}
			public void fireAndForget(String serviceId, ClientMessage message){
				System.out.println("fired to " + serviceId + ": " + message.getBody() + ", under " + Thread.currentThread().getContextClassLoader().getName());
			}
		};
		// Stands in for the launched Equinox framework's loader: no framework is launched here.
		FrameworkLauncher launcher=new FrameworkLauncher() {
			public ClassLoader getFrameworkContextClassLoader(){
				return frameworkLoader;
			}
		};
		InVMServer server=new InVMServer(client, launcher, 2);
		server.start();
		Request first=new Request("greeter", new ClientMessage("1", "hello"), true);
		Request second=new Request("greeter", new ClientMessage("2", "world"), true);
		InVMCommunicationArea.getRequestQueue().put(new Request("audit", new ClientMessage("0", "logged in"), false));
		InVMCommunicationArea.getRequestQueue().put(first);
		InVMCommunicationArea.getRequestQueue().put(second);
		// getResponse waits on the reply's latch until setResponse has been called, so this line
		// blocks until the first synchronous call has been answered.
		System.out.println("reply: " + first.getResponse().getResponse().getBody());
		System.out.println("reply: " + second.getResponse().getResponse().getBody());
		server.stop();
	}
}
