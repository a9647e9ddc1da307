/*
 * Stand-in for the game's script update server, which is not part of this project. It serves one script DLL to
 * CsharpCheckAndUpdateAsyncTask on 127.0.0.1 port 84: the version check, then the download, which is the payload
 * followed by its trailer (version, CRC32 of the payload; each a little-endian 32-bit int).
 * Run with the JDK alone: java stubs/ScriptUpdateServer.java <version> <payload file>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class ScriptUpdateServer
{
	public static void main(String[] args) throws IOException
	{
		start(args[0], dll(Files.readAllBytes(Paths.get(args[1])), Integer.parseInt(args[0])));
		System.out.println("Script update server on 127.0.0.1:84, version " + args[0]);
	}

	/** The payload followed by its trailer: version(32), crc(32), little-endian. */
	public static byte[] dll(byte[] payload, int version)
	{
		CRC32 crc = new CRC32();
		crc.update(payload);
		return ByteBuffer.allocate(payload.length + 8).order(ByteOrder.LITTLE_ENDIAN)
				.put(payload).putInt(version).putInt((int) crc.getValue()).array();
	}

	/** Answers the version check with {@code version} as given and the download with {@code dll} as it is, until stopped. */
	public static HttpServer start(String version, byte[] dll) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 84), 0);
		server.createContext("/GetScriptVersion", exchange -> {
			System.out.println("GetScriptVersion asked with " + exchange.getRequestURI().getQuery());
			send(exchange, ("http://127.0.0.1:84/Csharp_Update.dll|" + version).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/Csharp_Update.dll", exchange -> send(exchange, dll));
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
