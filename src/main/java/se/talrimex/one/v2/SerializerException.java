/*
 * An unchecked exception that carries only a message; because it extends RuntimeException, methods
 * need not declare it.
 */
package se.talrimex.one.v2;

public class SerializerException extends RuntimeException {
   public SerializerException(String message) {
      super(message);
   }
}
