package unnamed;

/**
 * One recorded drawing call: the opcode that replay switches on, the scene that draws a custom
 * command (opcode 80), the object drawn (image, text, or the custom draw's name) and its numbers.
 */
public final class DrawCommand {

    public int opcode;

    public ScriptRunner scene;

    public Object target;

    /**
     * Which of the eight numbers mean anything depends on opcode.
     */
    public int arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8;
}
