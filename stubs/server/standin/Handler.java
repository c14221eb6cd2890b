// Part of the local stand-in server (test code, not the app's): one endpoint of it, registered in
// StandInServer.register().
package standin;

public interface Handler {
	Reply handle(Request request) throws Exception;
}
