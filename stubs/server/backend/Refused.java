// Stand-in for the app's own backend server: the business refusal of a request.
package backend;

/**
 * Thrown by a {@link Backend.Handler} to refuse a request; the message becomes the reply
 * {"success":false,"message":message,"data":null}, which the app shows as a toast.
 */
public class Refused extends Exception {
	public Refused(String message) {
		super(message);
	}
}
