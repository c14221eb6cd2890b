// The local stand-in server for the app's servers (test code, not the app's): one com.sun.net.httpserver
// server on 127.0.0.1 that answers as the JVM's HTTP proxy. Requests arrive with absolute URIs
// ("POST http://traffic.portal.example:8888/Service.asmx") and are dispatched on the requested host:port
// and path to a handler class of this package; SOAP services dispatch further on the method. Every reply
// is computed from the request and the data file /standin.json (stubs/data/standin.json).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
	private final HttpServer server;
	private final ExecutorService pool;
	private final List<Object[]> routes = new ArrayList<Object[]>();
	public final StandInData data;

	/**
	 * Registration, one line an endpoint: on(host:port as the code names it, path, handler). A path
	 * ending in "/" matches every path under it. A handler is a class of this package implementing
	 * Handler (SOAP services extend SoapService); its data goes under a new top-level key of
	 * standin.json, read through data.
	 */
	private void register() {
		on("traffic.portal.example:8888", "/Service.asmx", new TrafficService(data));
		on("logs.example:80", "/i/log/", new LogService());
		on("traffic.portal.example:8888", "/cell/locate", new CellService(data));
		on("traffic.portal.example:8888", "/images/", new PictureHandler(data));
		on("soap-gateway.example:8888", "/Service.asmx", new EyeService(data));
		on("soap-gateway.example:8888", "/vau/Service.asmx", new VauService(data));
		on("traffic.portal.example:8888", "/update/", new UpdateService(data));
		on("traffic.portal.example:8888", "/web/", new WebPages(data));
		on("203.0.113.10:8089", "/services/getParking", new ParkingService(data));
		on("203.0.113.10:8089", "/services/getOilStationAllList", new OilStationService(data));
		CcgService ccg = new CcgService(data, this);
		on("203.0.113.10:8001", "/CCGClientManager/http/", ccg);
		on("203.0.113.10:80", "/CCGClientManager/http/", ccg);
		on(CcgService.GATEWAY, "/", ccg.gateway);
		on("203.0.113.10:8089", "/services/getParking.getParkingHttpSoap12Endpoint/", new ParkingService(data).axis2());
		on("203.0.113.10:8089", "/services/getOilStationAllList.getOilStationAllListHttpSoap12Endpoint/",
				new OilStationService(data).axis2());
	}

	private StandInServer() throws IOException {
		data = StandInData.load();
		register();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::dispatch);
		server.start();
	}

	/** Binds 127.0.0.1 on a free port, starts, and points the JVM's HTTP proxy setting at it. */
	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer();
		s.useAsProxy();
		return s;
	}

	/** Sends every plain HTTP request of this JVM through this server; nothing bypasses it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * Stops the server. The proxy setting stays on its closed port, so a request the app makes
	 * afterwards fails on this machine instead of leaving it.
	 */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	void on(String authority, String path, Handler handler) {
		routes.add(new Object[] { authority, path, handler });
	}

	/** The first registered handler of the class (for tests reading what a handler recorded). */
	public <T extends Handler> T handler(Class<T> type) {
		for (Object[] r : routes) {
			if (type.isInstance(r[2])) {
				return type.cast(r[2]);
			}
		}
		return null;
	}

	/** The reply of the handler registered for authority and the request's path (404 when none). */
	Reply route(String authority, Request req) throws Exception {
		for (Object[] r : routes) {
			String p = (String) r[1];
			if (r[0].equals(authority) && (p.endsWith("/") ? req.path.startsWith(p) : req.path.equals(p))) {
				return ((Handler) r[2]).handle(req);
			}
		}
		return Reply.text(404, "no stand-in for " + req.authority + req.path);
	}

	private void dispatch(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			int port = uri.getHost() != null ? uri.getPort() : -1;
			if (port == -1 && host != null && host.indexOf(':') > 0) {
				port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
				host = host.substring(0, host.indexOf(':'));
			}
			String authority = host + ":" + (port == -1 ? 80 : port);
			Request req = new Request(ex.getRequestMethod(), authority, uri.getRawPath(), uri.getRawQuery(),
					ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
			// a request carrying a token_id came through the carrier gateway's proxy (CcgService)
			reply = route(req.headers.containsKey("token_id") ? CcgService.GATEWAY : authority, req);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}
}
