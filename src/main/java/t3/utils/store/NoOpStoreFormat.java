/*
 * StoreFormat whose write emits no bytes and whose read adds no entries.
 */
package t3.utils.store;

import java.io.InputStream;
import java.io.OutputStream;

class NoOpStoreFormat extends StoreFormat {

    @Override
    public void write(PropertyStore store, OutputStream output) {
        
    }

    @Override
    public void read(PropertyStore store, InputStream input) {
        
    }

}
