// Stand-in for the app's servers: start-up picture, app version, pictures, and the operator's view
// (request log) that runs and tests read.
package backend;

import com.google.gson.JsonObject;

final class Core {

    /** The app version the server announces; an operator sets it. */
    String appVersion;
    final String appUrl;

    Core(App app) {
        JsonObject seed = App.seed("core").getAsJsonObject();
        appVersion = seed.get("appversion").getAsString();
        appUrl = seed.get("appversionurl").getAsString();
        Backend b = app.backend;
        b.route("/api/index/start_up", r -> App.ok(App.PICTURES + "splash.png"));
        b.route("/api/common/version", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("appversion", appVersion);
            d.addProperty("appversionurl", appUrl);
            return App.ok(d);
        });
        b.route("/static/*", r -> new Backend.Response(200, "image/png", App.picture(r.path)));
        b.route("/__backend/log", r -> b.log());
        b.route("/__backend/app_version", r -> {
            appVersion = r.param("v", appVersion);
            return App.ok(appVersion);
        });
    }
}
