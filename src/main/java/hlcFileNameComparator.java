/*
 * Orders strings alphabetically ignoring case, e.g. "apple" before "Banana"; any non-String
 * argument, null included, throws ClassCastException.
 */
import java.util.Comparator;

public class hlcFileNameComparator implements Comparator<Object> {

   public int compare(Object f1, Object f2) {

      if ( f1 instanceof String && f2 instanceof String )
			return ((String)f1).compareToIgnoreCase((String)f2);
      else throw new ClassCastException();
  }

   public boolean equals(Object obj) {
       return obj instanceof hlcFileNameComparator;
   }
}
