/**
 * Stand-in for the XML bookshelf library's exception (the library cannot be had here). Thrown when
 * an .xks file cannot be read or written.
 */
public class XKOopsException extends Exception
{
   public boolean noLocalDTD = false;

   public XKOopsException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
