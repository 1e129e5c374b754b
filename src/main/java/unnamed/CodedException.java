/*
 * Throwable that carries a message and an integer code, read back through getCode.
 */
package unnamed;

public final class CodedException extends Throwable {
 private int code;

  public CodedException(String message, int code) {
    super(message);
    this.code = code;
  }

  public final int getCode() {
    return code;
  }
}
