package backend;

import com.alibaba.fastjson.JSONObject;
import com.pelmedex.socket.MainSocket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the app's backend (the real one can't be had): a JDK HTTP server keeping its
 * State in memory. The app POSTs form fields to BASE + "mobile/" + task (the "app" host:
 * BASE + "app/mobile/" + task; the "form" host: BASE + task, such as form/mobile/zzlformdatashow)
 * and reads a JSON object whose errmsg (msg on the form host) is "ok", or else the refusal's text.
 * Files sent along are stored and served back by GET at their url. A socket side, one port above
 * the HTTP port, answers MainSocket's line commands.
 *
 * Each area adds its tasks in a class of its own with a static add(Backend) calling task() and
 * command(), and one line in addAreas. Tests start it with startInProcess().
 */
public class Backend {
	/** A task: its answer's fields, computed from the state and the request. */
	public interface Task {
		JSONObject answer(Request request) throws Fail;
	}

	/** A socket command: the values of its answer, from the command's arguments. */
	public interface Command {
		String[] answer(String[] arguments) throws Fail;
	}

	public final State state;
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private HttpServer http;
	private ServerSocket socketSide;

	private static void addAreas(Backend backend) {
		StartTasks.add(backend);
		AccountTasks.add(backend);
		FeedTasks.add(backend);
		PublishTasks.add(backend);
		SocialTasks.add(backend);
		MessageTasks.add(backend);
		MediaTasks.add(backend);
		OfficeTasks.add(backend);
	}

	public Backend(State state) {
		this.state = state;
		addAreas(this);
	}

	/** An answer of one field. */
	public static JSONObject answer(String key, Object value) {
		JSONObject answer = new JSONObject();
		answer.put(key, value);
		return answer;
	}

	/** path is what follows the host, such as mobile/user_login.json. */
	public void task(String path, Task task) {
		tasks.put(path, task);
	}

	public void command(String name, Command command) {
		commands.put(name, command);
	}

	/** Starts the HTTP server on port and the socket side on port + 1, on 127.0.0.1. */
	public void start(int port) throws IOException {
		InetAddress local = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(local, port), 0);
		try {
			socketSide = new ServerSocket(http.getAddress().getPort() + 1, 50, local);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
		state.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		http.start();
		Thread accept = new Thread("backend socket side") {
			public void run() {
				acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		http.stop(0);
		try {
			socketSide.close();
		} catch (IOException e) {
		}
	}

	/** Like http://127.0.0.1:PORT/, the value of the setting pelmedex.host. */
	public String base() {
		return state.base;
	}

	/**
	 * Starts a backend on a free port with the seed stubs/backend/seed.json (relative to the
	 * working directory, or the file the system property pelmedex.seed names) and points the app
	 * at it by setting the system property pelmedex.host.
	 */
	public static Backend startInProcess() throws IOException {
		Backend backend = new Backend(State.load(seedFile()));
		for (int attempt = 0;; attempt++) {
			try {
				backend.start(0);
				break;
			} catch (IOException e) {
				if (attempt == 20)
					throw e;
			}
		}
		System.setProperty("pelmedex.host", backend.base());
		return backend;
	}

	static File seedFile() {
		return new File(System.getProperty("pelmedex.seed", "stubs/backend/seed.json"));
	}

	/** java backend.Backend PORT [SEED]: serves until stopped. */
	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(State.load(args.length > 1 ? new File(args[1]) : seedFile()));
		backend.start(Integer.parseInt(args[0]));
		System.out.println("backend at " + backend.base() + ", socket side at port "
				+ (Integer.parseInt(args[0]) + 1));
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (exchange.getRequestMethod().equals("GET") && path.startsWith("files/")) {
			String[] parts = path.split("/");
			Request.Upload file;
			synchronized (state) {
				file = state.files.get(parts[1]);
			}
			if (file == null)
				reply(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			else
				reply(exchange, 200, file.contentType, file.bytes);
			return;
		}
		Request request = Request.parse(path, exchange.getRequestURI().getRawQuery(),
				exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
		Task task = null;
		for (String key = path; task == null && key.length() > 0; key = key.substring(0, Math.max(key.lastIndexOf('/'), 0)))
			task = tasks.get(key);
		if (task == null) {
			System.err.println("backend: no task " + path);
			reply(exchange, 404, "text/plain", ("no task " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String key = path.startsWith("mobile/") || path.startsWith("app/mobile/") ? "errmsg" : "msg";
		JSONObject answer;
		synchronized (state) {
			try {
				for (Request.Upload upload : request.files.values())
					state.store(upload);
				answer = task.answer(request);
				if (answer == null)
					answer = new JSONObject();
				answer.put(key, "ok");
			} catch (Fail fail) {
				answer = new JSONObject();
				answer.put(key, fail.getMessage());
			}
		}
		reply(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void acceptLoop() {
		while (!socketSide.isClosed()) {
			try {
				final Socket socket = socketSide.accept();
				Thread connection = new Thread("backend socket connection") {
					public void run() {
						converse(socket);
					}
				};
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/**
	 * The line protocol (MainSocket.join/split): a command line holds the command's name and its
	 * arguments; the answer line holds the name, "ok" or the refusal's text, then the values.
	 */
	private void converse(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = MainSocket.split(line);
				String[] arguments = java.util.Arrays.copyOfRange(fields, 1, fields.length);
				String[] values;
				String status = "ok";
				Command command = commands.get(fields[0]);
				synchronized (state) {
					try {
						if (command == null)
							throw new Fail("no command " + fields[0]);
						values = command.answer(arguments);
					} catch (Fail fail) {
						status = fail.getMessage();
						values = new String[0];
					}
				}
				String[] answer = new String[values.length + 2];
				answer[0] = fields[0];
				answer[1] = status;
				System.arraycopy(values, 0, answer, 2, values.length);
				out.write(MainSocket.join(answer) + "\n");
				out.flush();
			}
			socket.close();
		} catch (IOException e) {
			// the app went away
		}
	}
}
