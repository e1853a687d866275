// Stand-in for the app's servers: the modules of the backend replacement and what they share
// (answer envelopes, seed data, pictures). See Backend for how the app reaches it.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public final class App {

    /** Where pictures the server hands out live: any name under it is a picture. */
    public static final String PICTURES = "http://matchvideo-server.example/static/";

    private static App instance;

    public final Backend backend = new Backend();
    public final Core core;
    public final Accounts accounts;
    public final Data data;
    final Storage storage;
    final Videos videos;
    final Matches matches;
    final Social social;
    final Money money;
    final Messages messages;
    public final News news;
    public final Userinfo userinfo;
    public final Rank rank;
    public final Pay pay;

    private App() {
        core = new Core(this);
        accounts = new Accounts(this);
        data = new Data(this);
        storage = new Storage(this);
        videos = new Videos(this);
        matches = new Matches(this);
        social = new Social(this);
        money = new Money(this);
        messages = new Messages(this);
        news = new News(this);
        userinfo = new Userinfo(this);
        rank = new Rank(this);
        pay = new Pay(this);
    }

    /** Starts the backend once per JVM on the port given by -Dbackend.port. */
    public static synchronized App start() throws Exception {
        if (instance == null) {
            App app = new App();
            app.backend.start(Integer.getInteger("backend.port", 18080), System.getProperty("stubs.keystore"));
            instance = app;
        }
        return instance;
    }

    /** The main API's envelope: code 0 with the data. */
    public static JsonObject ok(Object data) {
        return ok(data, "ok");
    }

    public static JsonObject ok(Object data, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        o.add("data", Backend.GSON.toJsonTree(data));
        return o;
    }

    /** The main API's answer to an unknown or missing token: the app sends the user to the login screen. */
    public static JsonObject expired() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 7001);
        o.addProperty("msg", "登录已失效，请重新登录");
        return o;
    }

    /** The main API's refusal: a non-zero code with the message the app shows. */
    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** Reads stubs/server/seed/<name>.json: what only an operator creates. */
    public static JsonElement seed(String name) {
        try {
            Path p = Paths.get("stubs/server/seed", name + ".json");
            return JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    /** A plain picture: one solid colour, picked from the name. */
    static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
