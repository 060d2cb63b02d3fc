/*
 * Declares one handler method that receives a Request together with its Response.
 */
package unnamed;

public interface Callback {
	void handle(
		Request request, 
		Response response);
}
