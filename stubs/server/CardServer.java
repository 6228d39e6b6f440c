/*
 * Stand-in for the app's server, which does not exist here: a small HTTP server on this machine
 * that answers the actions the app posts (get_all_card_data, like_card, dislike_card, contact_us,
 * update_device_token) from the catalogue beside it, and serves the card images in cards/.
 * Run alone: see the README.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardServer {

    /** The port of the app's server_url setting. */
    public static final int PORT = 8642;

    private static CardServer running;

    private final File folder;
    private final JSONObject catalogue;
    public final List<JSONObject> contactMessages = new ArrayList<JSONObject>();
    public final Set<String> deviceTokens = new LinkedHashSet<String>();

    private CardServer(File folder, int port) throws Exception {
        this.folder = folder;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        for (Iterator<String> it = catalogue.keys(); it.hasNext(); ) {
            JSONArray cards = catalogue.getJSONArray(it.next());
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                String id = card.getString("card_id");
                card.put("front_image", "http://localhost:" + port + "/cards/card" + id + "_front.png");
                card.put("back_image", "http://localhost:" + port + "/cards/card" + id + "_back.png");
                card.put("likes_count", "0");
                card.put("dislikes_count", "0");
            }
        }
    }

    /** Starts the server once per process on PORT, serving stubs/server under the working folder. */
    public static synchronized CardServer start() throws Exception {
        if (running == null) {
            CardServer server = new CardServer(new File("stubs/server"), PORT);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Card server stand-in listening on http://localhost:" + PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/cards/")) {
                File image = new File(new File(folder, "cards"), new File(path).getName());
                if (!image.isFile()) {
                    send(exchange, 404, "image/png", new byte[0]);
                    return;
                }
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = answer(request);
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws Exception {
        String action = request.optString("action");
        switch (action) {
            case "get_all_card_data":
                return reply("success", "Cards loaded", new JSONObject().put("card_list", catalogue));
            case "like_card":
            case "dislike_card":
                JSONObject card = findCard(request.optString("card_id"));
                if (card == null)
                    return reply("failure", "Card not found", null);
                String field = action.equals("like_card") ? "likes_count" : "dislikes_count";
                card.put(field, String.valueOf(Integer.parseInt(card.getString(field)) + 1));
                return reply("success", "Thank you for your vote", null);
            case "contact_us":
                for (String name : new String[] {"profile_name", "email", "message"}) {
                    if (request.optString(name).isEmpty())
                        return reply("failure", "Missing " + name, null);
                }
                contactMessages.add(request);
                return reply("success", "Thank you, your message was sent", null);
            case "update_device_token":
                deviceTokens.add(request.optString("device_token"));
                return reply("success", "Device token updated", null);
            default:
                return reply("failure", "unknown action", null);
        }
    }

    private JSONObject findCard(String cardId) throws Exception {
        for (Iterator<String> it = catalogue.keys(); it.hasNext(); ) {
            JSONArray cards = catalogue.getJSONArray(it.next());
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("card_id").equals(cardId))
                    return cards.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject reply(String response, String message, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject().put("response", response).put("message", message);
        if (data != null)
            reply.put("data", data);
        return reply;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
