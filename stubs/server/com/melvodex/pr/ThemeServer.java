package com.melvodex.pr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme server, which can't be had here: a small HTTP server on 127.0.0.1.
 * GET /NAME.zip answers a zip archive, made at request time, of the folder NAME under its sample
 * folder (stubs/themes), with NAME/ leading each entry. settings.zip is the catalog
 * (settings/settings.txt and the previews); each theme's link names its own archive.
 * Start: java stubs/server/com/melvodex/pr/ThemeServer.java [port [folder]]
 */
public class ThemeServer {
	final HttpServer server;

	public ThemeServer(int port, final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring(1);
				File folder = new File(root, name.replaceFirst("\\.zip$", ""));
				if (!name.endsWith(".zip") || !folder.isDirectory()) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(buf);
				add(zos, folder, folder.getName() + "/");
				zos.close();
				ex.sendResponseHeaders(200, buf.size());
				OutputStream os = ex.getResponseBody();
				buf.writeTo(os);
				os.close();
			}
		});
	}

	static void add(ZipOutputStream zos, File dir, String prefix) throws IOException {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				add(zos, f, prefix + f.getName() + "/");
				continue;
			}
			zos.putNextEntry(new ZipEntry(prefix + f.getName()));
			Files.copy(f.toPath(), zos);
			zos.closeEntry();
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The default port matches util.server_url. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : "stubs/themes");
		new ThemeServer(port, root).start();
		System.out.println("Theme server on http://127.0.0.1:" + port + "/ serving " + root);
	}
}
