package unnamed;

/**
 * 运行时异常
 */
public final class SolverException extends RuntimeException {
   /**
    * The error code is accepted but not kept; only the message is passed on.
    */
   public SolverException(int errorCode, String message) {
      super(message);
   }

   public SolverException() {
   }
}
