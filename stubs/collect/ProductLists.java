// Stand-in for the collection helper that the billing code uses: an unmodifiable one-item list.
package collect;

import java.util.Collections;
import java.util.List;

public final class ProductLists {

    private ProductLists() {
    }

    public static <E> List<E> of(E element) {
        return Collections.singletonList(element);
    }
}
