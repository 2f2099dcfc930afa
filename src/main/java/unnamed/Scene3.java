/*
 * A named scene handler that, on entry only, starts the script named by the sceneScript preference
 * with fixed arguments 16, 32, 128 and true.
 */
package unnamed;

public final class Scene3 extends GameHandler {

    public Scene3(GameCanvas canvas) {
        super(canvas);
    }

    public final String getName() {
        return "Scene_3";
    }

    public final void onActivated(boolean entering) {
        if (entering) {
            this.startScript(Prefs.getString("sceneScript"), 16, 32, 128, true);
        }
    }
}
