/*
 * Scene_1 handler: on first activation only, starts the script named by the sceneScript preference
 * with arguments 16, 32, 128.
 */
package unnamed;

public final class Scene1Script extends GameHandler {

    public Scene1Script(GameCanvas host) {
        super(host);
    }

    public final String getName() {
        return "Scene_1";
    }

    public final void onActivated(boolean first) {
        if (first) {
            startScript(Prefs.getString("sceneScript"), 16, 32, 128, true);
        }
    }
}
