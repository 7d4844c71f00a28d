// Stand-in for the collection helper that the billing code uses: an unmodifiable one-item list.
package collect;

import java.util.List;

public final class ProductDetailsParamsLists {

    private ProductDetailsParamsLists() {
    }

    public static <E> List<E> of(E element) {
        return ProductLists.of(element);
    }
}
