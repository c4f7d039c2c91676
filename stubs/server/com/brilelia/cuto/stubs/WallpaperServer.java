/*
 * Stand-in for the wallpaper API that API.java names, which can't be had here: a JDK-only HTTP
 * server on 127.0.0.1 that serves the wallpapers of wallpapers.tsv under /api/v1/ (a page of them
 * newest first, paged by WallpaperListQuery's cursor, and one picked at random) and the plain
 * images that their url, thumbnail and avatar point to.
 * Run alone: java com.brilelia.cuto.stubs.WallpaperServer [port]
 */
package com.brilelia.cuto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

public final class WallpaperServer {

    /** The system property that API reads its endpoint from. */
    public static final String ENDPOINT_PROPERTY = "cuto.api.endpoint";
    public static final int PAGE_SIZE = 10;

    private static final class Wallpaper {
        final int id;
        final Date createdAt;
        final Color colour;
        final String authorId;
        final String authorName;
        final String authorWebsite;

        Wallpaper(String[] fields) throws ParseException {
            id = Integer.parseInt(fields[0]);
            createdAt = iso().parse(fields[1]);
            colour = Color.decode(fields[2]);
            authorId = fields[3].equals("-") ? null : fields[3];
            authorName = authorId == null ? null : fields[4];
            authorWebsite = authorId == null || fields[5].equals("-") ? null : fields[5];
        }
    }

    private final List<Wallpaper> wallpapers = new ArrayList<>();
    private final HttpServer server;
    private final String base;

    private WallpaperServer(int port) throws IOException, ParseException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WallpaperServer.class.getResourceAsStream("wallpapers.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    wallpapers.add(new Wallpaper(line.split("\t")));
                }
            }
        }
        wallpapers.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the given port, or on a free one for 0. */
    public static WallpaperServer start(int port) throws IOException {
        try {
            return new WallpaperServer(port);
        } catch (ParseException e) {
            throw new IOException("Bad date in wallpapers.tsv", e);
        }
    }

    public String endpoint() {
        return base + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WallpaperServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving " + server.endpoint());
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            if (path.equals("/api/v1/wallpapers")) {
                send(exchange, 200, "application/json", page(query(uri, "cursor")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/v1/wallpapers/random/")) {
                Wallpaper wallpaper = wallpapers.get(ThreadLocalRandom.current().nextInt(wallpapers.size()));
                send(exchange, 200, "application/json", json(wallpaper).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/(images|thumbs|avatars)/\\d+\\.png")) {
                send(exchange, 200, "image/png", image(path));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException | ParseException e) {
            send(exchange, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String query(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * The cursor is Base64 (URL-safe) of "p=<URL-encoded date>&r=<0 or 1>": the page of the
     * wallpapers at or before p, or of those after p when r is 1; without a cursor, the newest.
     */
    private String page(String cursor) throws ParseException {
        int from = 0;
        int to = Math.min(PAGE_SIZE, wallpapers.size());
        if (cursor != null) {
            String decoded = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
            Date date = null;
            boolean reverse = false;
            for (String pair : decoded.split("&")) {
                if (pair.startsWith("p=")) {
                    date = parseCursorDate(URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8));
                } else if (pair.equals("r=1")) {
                    reverse = true;
                }
            }
            if (date == null) {
                throw new IllegalArgumentException("cursor without p");
            }
            // wallpapers is newest first: the first one at or before the date splits it in two
            int split = 0;
            while (split < wallpapers.size() && wallpapers.get(split).createdAt.after(date)) {
                split++;
            }
            from = reverse ? Math.max(0, split - PAGE_SIZE) : split;
            to = reverse ? split : Math.min(wallpapers.size(), split + PAGE_SIZE);
        }
        List<Wallpaper> results = wallpapers.subList(from, to);
        String next = to < wallpapers.size() && !results.isEmpty()
                ? link(new Date(results.get(results.size() - 1).createdAt.getTime() - 1), false) : null;
        String previous = from > 0 && !results.isEmpty() ? link(results.get(0).createdAt, true) : null;
        StringBuilder json = new StringBuilder("{\"next\":").append(quote(next))
                .append(",\"previous\":").append(quote(previous)).append(",\"results\":[");
        for (int i = 0; i < results.size(); i++) {
            json.append(i > 0 ? "," : "").append(json(results.get(i)));
        }
        return json.append("]}").toString();
    }

    private static Date parseCursorDate(String text) throws ParseException {
        // WallpaperListQuery writes the zone as +0000 on the JVM and as +00:00 on Android
        String pattern = text.matches(".*[+-]\\d\\d:\\d\\d$") ? "yyyy-MM-dd HH:mm:ss.SSSXXX" : "yyyy-MM-dd HH:mm:ss.SSSZ";
        return new SimpleDateFormat(pattern, Locale.US).parse(text);
    }

    private String link(Date date, boolean reverse) {
        String query = "p=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).format(date),
                StandardCharsets.UTF_8) + "&r=" + (reverse ? "1" : "0");
        return endpoint() + "wallpapers?cursor="
                + Base64.getUrlEncoder().withoutPadding().encodeToString(query.getBytes(StandardCharsets.UTF_8));
    }

    private String json(Wallpaper wallpaper) {
        String author = wallpaper.authorId == null ? "null"
                : "{\"id\":" + wallpaper.authorId + ",\"name\":" + quote(wallpaper.authorName)
                + ",\"avatar\":" + quote(base + "/avatars/" + wallpaper.authorId + ".png")
                + ",\"website\":" + quote(wallpaper.authorWebsite) + "}";
        return "{\"id\":" + wallpaper.id
                + ",\"url\":" + quote(base + "/images/" + wallpaper.id + ".png")
                + ",\"thumbnail\":" + quote(base + "/thumbs/" + wallpaper.id + ".png")
                + ",\"created_at\":" + quote(iso().format(wallpaper.createdAt))
                + ",\"author\":" + author + "}";
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    /** A plain image in the wallpaper's colour (grey for an avatar): 540x960, 270x480 or 64x64. */
    private byte[] image(String path) throws IOException {
        String[] parts = path.split("[/.]");
        int id = Integer.parseInt(parts[2]);
        boolean avatar = parts[1].equals("avatars");
        Color colour = Color.GRAY;
        if (!avatar) {
            colour = wallpapers.stream().filter(w -> w.id == id).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no wallpaper " + id)).colour;
        }
        int width = avatar ? 64 : parts[1].equals("images") ? 540 : 270;
        int height = avatar ? 64 : width * 16 / 9;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(colour);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
