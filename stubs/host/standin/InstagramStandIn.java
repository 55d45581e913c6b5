/*
 * start must run before the app's first https request, since that is when the URL handler factory
 * is put in place. stop only frees the port; the system property and the factory stay for the rest
 * of the JVM.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for Instagram, which can't be reached here: a small HTTP server on 127.0.0.1 that
 * serves the posts of one folder, where a file CODE.jpg or CODE.mp4 is the post CODE.
 * GET /p/CODE/?__a=1 answers the post JSON that MediaDownloader.parseJson reads, with the media
 * URL pointing back at this server; GET /media/NAME answers the file's bytes with their length;
 * anything else is 404. The setting instagram.address (a system property that start sets) sends
 * the app's https://www.instagram.com/... and https://instagram.com/... requests here.
 */
public class InstagramStandIn {

    public static final String ADDRESS = "instagram.address";

    public final HttpServer server;
    public final File folder;
    public final String address;

    public InstagramStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        address = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }

    /** Starts a stand-in on folder and points the setting at it. */
    public static InstagramStandIn start(File folder) throws IOException {
        InstagramStandIn standIn = new InstagramStandIn(folder);
        standIn.server.start();
        System.setProperty(ADDRESS, standIn.address);
        try {
            // Settable once per JVM; later stand-ins are reached through the setting.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect() : null);
        } catch (Error alreadySet) {
            // the factory of an earlier start reads the same setting
        }
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public byte[] answer(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[1].equals("p") && parts[2].matches("[\\w-]+")) {
            String code = parts[2], media = "http://" + address + "/media/" + code;
            String json;
            if (new File(folder, code + ".mp4").isFile()) {
                json = "\"is_video\":true,\"video_url\":\"" + media + ".mp4\"";
            } else if (new File(folder, code + ".jpg").isFile()) {
                json = "\"is_video\":false,\"display_resources\":[{\"src\":\"" + media + ".jpg\"}]";
            } else {
                return null;
            }
            json = "{\"graphql\":{\"shortcode_media\":{\"shortcode\":\"" + code + "\"," + json + "}}}";
            return json.getBytes(StandardCharsets.UTF_8);
        }
        if (parts.length == 3 && parts[1].equals("media") && new File(folder, parts[2]).isFile()) {
            return Files.readAllBytes(new File(folder, parts[2]).toPath());
        }
        return null;
    }

    /** Sends the two Instagram hosts to the address in the setting; no other https host is reachable here. */
    public static class Redirect extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!url.getHost().equals("www.instagram.com") && !url.getHost().equals("instagram.com")) {
                throw new UnknownHostException(url.getHost());
            }
            return new URL("http://" + System.getProperty(ADDRESS) + url.getFile()).openConnection();
        }
    }
}
