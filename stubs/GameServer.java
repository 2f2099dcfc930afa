/*
 * Stand-in for the game's server (not in this project): a plain HTTP server on 127.0.0.1 that
 * answers com.zenravio.lib.HttpSender's ping (any GET) and its POSTs in ServiceCall's byte layout.
 * Scores are held in memory only.
 *
 *   java stubs/GameServer.java PORT
 *
 * 30 set score: stores the player's best score and answers its place in the ranking (1 = best).
 * 31 ranking list: answers a text, one line per player, best first.
 * 21 check verify: answers a verify text and the player's uuid (a new one when none was sent).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    private static final Map<String, Object[]> scores = new LinkedHashMap<>();
    private static final Random random = new Random();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("GameServer on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("POST".equals(exchange.getRequestMethod())) {
            DataInputStream in = new DataInputStream(exchange.getRequestBody());
            DataOutputStream out = new DataOutputStream(body);
            int command = in.readInt();
            answer(command, readValues(in), out);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.size() == 0 ? -1 : body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    private static synchronized void answer(int command, Object[] params, DataOutputStream out) throws IOException {
        String uuid = (String) params[1];
        switch (command) {
            case 30: {
                int score = (Integer) params[2];
                Object[] held = scores.get(uuid);
                if (held == null || (Integer) held[0] < score) {
                    String name = ((String) params[3]).isEmpty() ? uuid : (String) params[3];
                    scores.put(uuid, new Object[] {score, name});
                }
                reply(out, 0, "", ranking().indexOf(uuid) + 1);
                break;
            }
            case 31: {
                StringBuilder text = new StringBuilder();
                List<String> order = ranking();
                for (int i = 0; i < order.size(); i++) {
                    Object[] held = scores.get(order.get(i));
                    text.append(i + 1).append(". ").append(held[1]).append(' ').append(held[0]).append('\n');
                }
                reply(out, 0, "", text.toString());
                break;
            }
            case 21: {
                if (uuid.isEmpty()) {
                    uuid = String.valueOf(1000000000000000L + (random.nextLong() >>> 1) % 9000000000000000L);
                }
                reply(out, 0, "", "verified " + params[2], uuid);
                break;
            }
            default:
                reply(out, 1, "unknown command " + command);
        }
    }

    private static List<String> ranking() {
        List<String> order = new ArrayList<>(scores.keySet());
        order.sort((a, b) -> (Integer) scores.get(b)[0] - (Integer) scores.get(a)[0]);
        return order;
    }

    private static Object[] readValues(DataInputStream in) throws IOException {
        Object[] values = new Object[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readByte() == 'I' ? (Object) in.readInt() : in.readUTF();
        }
        return values;
    }

    private static void reply(DataOutputStream out, int status, String message, Object... results) throws IOException {
        out.writeInt(status);
        out.writeUTF(message);
        out.writeInt(results.length);
        for (Object value : results) {
            if (value instanceof Integer) {
                out.writeByte('I');
                out.writeInt((Integer) value);
            } else {
                out.writeByte('S');
                out.writeUTF((String) value);
            }
        }
        out.flush();
    }
}
